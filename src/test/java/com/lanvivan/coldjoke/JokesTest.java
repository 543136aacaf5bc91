/*
 * Tests a joke row of the popular list and the screens it opens: voting, the detail with its
 * comments and comment bar, the share sheet and the full image viewer. Each test starts
 * MainActivity, takes the popular XListView from the home pager, and waits until the first joke
 * row is laid out. Actions that need a user are first shown to start LoginActivity; the test then
 * logs in through TestUtil and repeats the action. Results are checked on the views, in toasts or
 * log lines, and on the server by polling its JSON with TestUtil.get until the expected text
 * appears.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.next;
import static com.lanvivan.coldjoke.TestUtil.texts;
import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivan.coldjoke.activity.JokeDetailActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.ShareActivity;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** Joke rows, detail and share sheet, reached from the home list as a user does. */
@RunWith(RobolectricTestRunner.class)
public class JokesTest {

	private MainActivity home;
	private ListView popular;

	private void start() throws Exception {
		home = TestUtil.launch();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_vp);
		popular = ((MyViewPagerAdapter) pager.getAdapter()).mXListViews.get(0);
		// The condition uses the child count rather than the adapter count because row() reads
		// laid-out children, so rows beyond the header must already exist.
		waitUntil("the popular jokes", () -> popular.getChildCount() > 2);
	}

	/** The first joke's row on the screen (joke 10 of the seed data: it has a picture). */
	private View row() {
		// getChildAt takes an index among the visible children, so the first joke's adapter
		// position (the header count) is shifted by the first visible position; with one header
		// and the list at its top this gives child 1.
		return popular.getChildAt(popular.getHeaderViewsCount() - popular.getFirstVisiblePosition());
	}

	@Test
	public void likeNeedsLoginCountsOnceAndStaysInTheDetail() throws Exception {
		start();
		TextView like = (TextView) row().findViewById(R.id.tv_like_num);
		like.performClick();
		// peekNextStartedActivity leaves the intent queued; the first tap only starts the login
		// screen and does not change the count.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
		TestUtil.login(home);

		// The count is read only after login, because the tap before login was refused and did not
		// count.
		int before = Integer.parseInt(like.getText().toString());
		like.performClick();
		// The count rises by exactly one, and the selected state marks the vote on the row.
		assertEquals(String.valueOf(before + 1), like.getText().toString());
		assertTrue(like.isSelected());
		// Once a like has counted, a dislike on the same row is refused with a toast rather than
		// recorded as a second vote.
		row().findViewById(R.id.tv_dislike_num).performClick();
		assertEquals("对不起您已经顶过了", ShadowToast.getTextOfLatestToast());
		// The server's first popular joke is polled until its like_count equals the new number;
		// any error while fetching counts as not yet.
		waitUntil("the vote on the server", () -> {
			try {
				return TestUtil.get("http://api.jokes.example/jokeapi/joke?action=getJokes&sort=popular&start=0&limit=1")
						.contains("\"like_count\":" + (before + 1));
			} catch (Exception e) {
				return false;
			}
		});

		row().findViewById(R.id.joke_content).performClick();
		JokeDetailActivity detail = next(home);
		// The vote shows again in the detail list's header row, with the same count and selected
		// state as on the home row.
		TextView detailLike = (TextView) detail.findViewById(R.id.joke_detail_lv).findViewById(R.id.tv_like_num);
		assertEquals(String.valueOf(before + 1), detailLike.getText().toString());
		assertTrue(detailLike.isSelected());
	}

	@Test
	public void detailShowsCommentsPostsOneWithASmileyAndPopsAFloor() throws Exception {
		start();
		row().findViewById(R.id.joke_content).performClick();
		JokeDetailActivity detail = next(home);
		ListView comments = (ListView) detail.findViewById(R.id.joke_detail_lv);
		// The adapter count minus the headers is the number of comments; at least two are needed
		// because the second one quotes the first.
		waitUntil("the comments", () -> comments.getAdapter().getCount() - comments.getHeaderViewsCount() >= 2);
		assertTrue(texts(comments).contains("哈哈，太真实了"));

		// the second comment quotes "1L": tapping it pops the first comment up
		TextView second = (TextView) row(comments, 1).findViewById(R.id.reply_content);
		Spanned quoted = (Spanned) second.getText();
		// The first clickable span in the second comment is the quote. Clicking it shows a popup
		// window whose atfloor text begins with the first comment's floor, author and text.
		quoted.getSpans(0, quoted.length(), ClickableSpan.class)[0].onClick(second);
		TextView popup = (TextView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.atfloor);
		assertTrue(popup.getText().toString().startsWith("1L//路人甲说:  哈哈，太真实了"));

		EditText editor = (EditText) detail.findViewById(R.id.joke_comment_bar_editer);
		editor.setText("这个笑话我给满分");
		// This publish is made while logged out, so it leads to login; the text is set again after
		// login and resume before the post that counts.
		detail.findViewById(R.id.joke_comment_bar_pubcomment).performClick();
		TestUtil.login(detail);
		TestUtil.resume(detail);

		editor.setText("这个笑话我给满分");
		// Putting the cursor at the end makes the chosen smiley append to the text rather than go
		// in at the start.
		editor.setSelection(editor.length());
		detail.findViewById(R.id.joke_comment_bar_face).performClick();
		GridView faces = (GridView) detail.findViewById(R.id.joke_comment_bar_faces);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Clicking face 0 adds its bracketed code to the editor, as the next assertion shows.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, faces.getAdapter().getItemId(0));
		assertEquals("这个笑话我给满分[微笑]", editor.getText().toString());
		detail.findViewById(R.id.joke_comment_bar_pubcomment).performClick();
		// The count is taken before the publish completes, so the wait detects exactly one new
		// row.
		int shown = comments.getAdapter().getCount();
		waitUntil("the new comment", () -> comments.getAdapter().getCount() == shown + 1);
		// The new comment's adapter position equals the old count; subtracting the headers turns
		// it into the comment index that row(comments, ...) expects.
		TextView mine = (TextView) row(comments, shown - comments.getHeaderViewsCount()).findViewById(R.id.reply_content);
		// In the row, the bracketed code is drawn as a single ImageSpan, while the server stores
		// the plain code in the comment text.
		assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
		assertTrue(TestUtil.get("http://jokesite.example/jokeapi/comment4app?action=getOneJokeComments&joke_id=10&start=0&limit=100")
				.contains("这个笑话我给满分[微笑]"));
	}

	@Test
	public void shareSheetReachesEachServiceAndFavouritesTheJoke() throws Exception {
		start();
		String text = ((TextView) row().findViewById(R.id.tv_joke_content)).getText().toString();
		row().findViewById(R.id.img_share).performClick();
		ShareActivity share = next(home);
		// Each share button is clicked in turn; the log lines checked afterwards are the records
		// that each share call writes.
		for (int id : new int[] { R.id.menu_share_btn_sina_iv, R.id.menu_share_btn_qzone_iv, R.id.menu_share_btn_renren_iv,
				R.id.menu_share_btn_t_iv, R.id.menu_share_btn_weixin_iv, R.id.menu_share_btn_social_iv, R.id.menu_share_btn_qq_iv }) {
			share.findViewById(id).performClick();
		}
		String link = "http://m.share-host.example/p/joke/10";
		for (String platform : new String[] { "SINA", "QZONE", "RENREN", "TENCENT" }) {
			// Each of the four platforms posts the joke text, followed by the source phrase and
			// the joke's share link, with an image attached.
			assertTrue(platform, TestUtil.logged("UMSocial", "postShare " + platform + " text=" + text + " 内容来自于  " + link + " image=true"));
		}
		assertTrue(TestUtil.logged("WXAPI", "sendReq scene=0 title=" + text + " description=" + text + " url=" + link + " thumb=true"));
		// Scene 0 and scene 1 are two separate sendReq calls; only scene 0 is checked in full,
		// while scene 1 is checked by its title.
		assertTrue(TestUtil.logged("WXAPI", "sendReq scene=1 title=" + text));
		assertTrue(TestUtil.logged("Tencent", "targetUrl=" + link));

		// The favourite button follows the same pattern as the vote: the first tap needs login,
		// and the tap after login adds the joke. The server's favourites list is then polled for
		// the joke's text.
		share.findViewById(R.id.menu_share_btn_fav_iv).performClick();
		TestUtil.login(share);
		share.findViewById(R.id.menu_share_btn_fav_iv).performClick();
		waitUntil("the favourite on the server", () -> {
			try {
				return TestUtil.get("http://api.jokes.example/jokeapi/user-joke?action=getMyFavoriteJokes&start=0&limit=15").contains(text);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** The comment row the list's adapter makes for that comment. */
	private static View row(ListView comments, int comment) {
		// Passing a null convertView makes the adapter build a fresh row, so comments that are not
		// on screen can be inspected as well.
		return comments.getAdapter().getView(comments.getHeaderViewsCount() + comment, null, comments);
	}


	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappingThePictureShowsTheFullImage() throws Exception {
		start();
		View picture = row().findViewById(R.id.joke_detail_img_joke_image);
		// The tap is made only once the picture has a click listener; a click before that would do
		// nothing.
		waitUntil("the picture", () -> picture.hasOnClickListeners());
		picture.performClick();
		ViewImageActivity full = next(home);
		View image = full.findViewById(R.id.view_img);
		// The bitmap is sized once from the image view. Each pass of the wait redraws the view
		// into it until the centre pixel takes the server image's colour.
		Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		// joke10.png on the server is one colour, rgb(63, 81, 181)
		waitUntil("the full image", () -> {
			image.draw(new Canvas(shown));
			// 0xFF3F51B5 is rgb(63, 81, 181) in ARGB order with full alpha.
			return shown.getPixel(image.getWidth() / 2, image.getHeight() / 2) == 0xFF3F51B5;
		});
	}
}
