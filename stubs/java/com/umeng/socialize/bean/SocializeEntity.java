/* Stand-in for the social share SDK's share record, handed to SnsPostListener. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
