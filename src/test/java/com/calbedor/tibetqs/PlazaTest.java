/*
 * Exercises the plaza flows end to end against the stub server for a logged-in user: text, picture
 * and video posts, choosing and deleting pictures in the preview, replies, a post opened from a
 * link and a text post from the 互动 tab. Tests start screens directly or through AppRun, then check
 * what the server stored, mostly by reading a section back through PlazaCategoryActivity in
 * section. The nested MediaProvider is registered under MediaStore.AUTHORITY, so the media picker
 * lists exactly the rows a test inserts.
 */
package com.calbedor.tibetqs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.fragment.DocumentListFragment;
import com.calbedor.stubserver.PlazaRoutes;
import com.calbedor.stubserver.Request;
import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.activity.ChooseSectionActivity;
import com.calbedor.tibetqs.activity.EditPostActivity;
import com.calbedor.tibetqs.activity.EditTxtPostActivity;
import com.calbedor.tibetqs.activity.MediaPickerActivity;
import com.calbedor.tibetqs.activity.PlazaCategoryActivity;
import com.calbedor.tibetqs.activity.PlazaDetailActivity;
import com.calbedor.tibetqs.activity.PreviewImageActivity;
import com.calbedor.tibetqs.activity.QsMainActivity;
import com.calbedor.tibetqs.activity.TakeVieoActivity;
import com.calbedor.tibetqs.fragment.PlazaFragment;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;
import com.calbedor.tibetqs.fragment.PlazaTabFragment;
import com.calbedor.types.ListItem;
import com.calbedor.util.WebviewActvitity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Writing plaza posts (issue 11). */
@RunWith(AppTestRunner.class)
public class PlazaTest extends AppTest {
	private Context context;

	/** The device's media library: rows inserted through the ContentResolver, listed newest first by the app. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows are kept in insertion order; nothing here sorts them, so query ignores its order
		 * argument and returns them in that order.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns, so projection must not be null. A
			// column missing from a row reads as null, and because selection and args are ignored,
			// every row matches.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned Uri ends with the row's 1-based position; for example, the second
			// insert yields a Uri ending in /2.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// JUnit runs the superclass @Before first, so AppTest's server exists when this user is
		// registered and logged in.
		AppRun.login(server, "dawa", "secret");
		context = RuntimeEnvironment.getApplication();
		// Registers MediaProvider under the media store's authority, so the app's queries on
		// MediaStore Uris reach the rows that tests insert.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The posts of a section as PlazaCategoryActivity lists them, newest first. */
	private static DocumentListFragment section(String fid, String name) throws Exception {
		// Only fid and fidname are given; the activity takes the section to list from this
		// listitem extra.
		ListItem item = new ListItem(new JSONObject().put("fid", fid).put("fidname", name));
		PlazaCategoryActivity activity = AppRun.start(new Intent(RuntimeEnvironment.getApplication(),
				PlazaCategoryActivity.class).putExtra("listitem", item));
		final DocumentListFragment list = (DocumentListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		// Waits for the first page to arrive from the server; a section with no posts would make
		// this fail after the 15-second limit.
		AppRun.waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Fills in title and content and sends. The caller checks what follows, because the send can
	 * be refused with a toast or can finish the editor once the server answers.
	 */
	private static void write(EditTxtPostActivity editor, String title, String content) {
		((EditText) editor.findViewById(R.id.edittxt_title)).setText(title);
		((EditText) editor.findViewById(R.id.edittxt_content)).setText(content);
		editor.findViewById(R.id.btn_post_send).performClick();
	}

	@Test
	public void aTextPostAppearsInItsSection() throws Exception {
		final EditTxtPostActivity editor = AppRun.start(new Intent(context, EditTxtPostActivity.class));
		// Tapping the section row starts ChooseSectionActivity for a result, which forResult takes
		// up next.
		editor.findViewById(R.id.row_section).performClick();
		AppRun.forResult(editor, (ChooseSectionActivity choose) -> {
			final ListView sections = choose.findViewById(R.id.list_view);
			// The server's section list has three entries; position 1 is the section with fid 2
			// that the post is later looked for in.
			AppRun.waitFor(() -> sections.getAdapter().getCount() == 3);
			// No row view is passed; the click goes by position 1 and id 1 only.
			sections.performItemClick(null, 1, 1);
			choose.findViewById(R.id.btn_section_done).performClick();
		});
		assertEquals("旅游攻略", ((TextView) editor.findViewById(R.id.txt_section)).getText().toString());
		write(editor, "林芝桃花节怎么去", "求路线");
		// The editor finishes only after the send completes, so the section is read only after
		// that.
		AppRun.waitFor(editor::isFinishing);
		// The list is newest first, so the new post must be item 0.
		assertEquals("林芝桃花节怎么去", section("2", "旅游攻略").getAdapter().getItem(0).getTitle());
	}

	@Test
	public void doneWithoutASectionKeepsTheEditorUsable() throws Exception {
		final EditTxtPostActivity editor = AppRun.start(new Intent(context, EditTxtPostActivity.class));
		editor.findViewById(R.id.row_section).performClick();
		// Done is pressed with nothing chosen, so the editor's section stays empty.
		AppRun.forResult(editor, (ChooseSectionActivity choose) -> choose.findViewById(R.id.btn_section_done).performClick());
		write(editor, "标题", "内容");
		// The send is refused with this toast and the editor stays open instead of finishing.
		assertEquals("请指定发帖到哪儿~", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aPicturePostUploadsItsFile() throws Exception {
		File picture = new File(context.getFilesDir(), "potala.png");
		// A real 16x12 PNG is written so that the upload can be compared byte for byte with the
		// file.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", picture);
		byte[] bytes = Files.readAllBytes(picture.toPath());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, picture.getPath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		// The row gets a DATE_TAKEN value for the picker's newest-first order; with a single row
		// only its presence matters.
		row.put(MediaStore.Images.Media.DATE_TAKEN, 1700000000000L);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// Stores fid 1 as the plaza section in PlazaTabData; the new post is later looked for in
		// section 1.
		context.getSharedPreferences("PlazaTabData", 0).edit().putString("fid", "1").putString("name", "生活广场").commit();

		// the 照片 choice of the post dialog
		MediaPickerActivity picker = AppRun.start(new Intent(context, MediaPickerActivity.class)
				.putExtra("com.calbedor.media_mode", 1).putExtra("fromAct", 1));
		GridView grid = picker.findViewById(R.id.grid_media);
		// getView builds cell 0 without laying out the grid, and clicking its check box toggles
		// the first picture through the adapter's own listener.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_media_check).performClick();
		picker.findViewById(R.id.txt_media_done).performClick();
		// Done starts EditPostActivity with the checked media, and next takes that start from the
		// picker's shadow.
		final EditPostActivity editor = AppRun.next(picker);
		((EditText) editor.findViewById(R.id.edittxt_title)).setText("布达拉宫的早晨");
		editor.findViewById(R.id.btn_post_send).performClick();
		AppRun.waitFor(editor::isFinishing);

		ListItem post = section("1", "生活广场").getAdapter().getItem(0);
		assertEquals("布达拉宫的早晨", post.getTitle());
		// The first file part the server received for the new post must equal the PNG written
		// above.
		assertArrayEquals(bytes, server.module(PlazaRoutes.class).files(post.getId()).get(0).bytes);
	}

	@Test
	public void aReplyRaisesTheReplyCount() throws Exception {
		// Item 1 is the second post of section 1, whose reply count is 0 as asserted below.
		ListItem post = section("1", "生活广场").getAdapter().getItem(1);
		final PlazaDetailActivity detail = AppRun.start(new Intent(context, PlazaDetailActivity.class)
				.putExtra("listitem", post).putExtra("title", "互动").putExtra("tid", post.getId())
				.putExtra("ischecked", post.getIsChecked()));
		final TextView replies = detail.findViewById(R.id.num_replies);
		// The count is read only after the loading view is gone, so it reflects the server's
		// answer for the post.
		AppRun.waitFor(() -> detail.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("0", replies.getText().toString());
		detail.findViewById(R.id.txt_write_comment).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("我也去过，风景很好");
		detail.findViewById(R.id.btn_comment_send).performClick();
		// The count goes from 0 to 1 once the reply is stored; waitFor covers the network round
		// trip.
		AppRun.waitFor(() -> replies.getText().toString().equals("1"));
	}

	@Test
	public void aRecordedVideoIsPostedInVideoMode() throws Exception {
		// Registers a resolvable activity for ACTION_VIDEO_CAPTURE, so the app finds something to
		// start for recording. No camera runs; the test answers the request itself.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Recorder";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		context.getSharedPreferences("PlazaTabData", 0).edit().putString("fid", "3").putString("name", "美食分享").commit();
		File video = new File(context.getFilesDir(), "tea.mp4");
		// These fixed bytes serve as the recording; they are only compared with the upload, never
		// played.
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});

		// the 视频 choice of the post dialog; the camera app answers with the recording
		TakeVieoActivity take = AppRun.start(new Intent(context, TakeVieoActivity.class));
		take.findViewById(R.id.btn_video_record).performClick();
		// The capture request is read from the shadow without starting anything, then answered by
		// hand with RESULT_OK and the file's Uri.
		Intent request = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
		shadowOf(take).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		final EditPostActivity editor = AppRun.next(take);
		((EditText) editor.findViewById(R.id.edittxt_title)).setText("甜茶馆的下午");
		editor.findViewById(R.id.btn_post_send).performClick();
		AppRun.waitFor(editor::isFinishing);

		ListItem post = section("3", "美食分享").getAdapter().getItem(0);
		assertEquals("甜茶馆的下午", post.getTitle());
		Request.Part upload = server.module(PlazaRoutes.class).files(post.getId()).get(0);
		// The upload part must carry the content type video/mp4 and the exact bytes of the file.
		assertEquals("video/mp4", upload.contentType);
		assertArrayEquals(Files.readAllBytes(video.toPath()), upload.bytes);
	}

	/** A picture checked in the grid is returned by the preview's 完成 though its page was never shown. */
	@Test
	public void thePreviewReturnsACheckedPictureItDidNotShow() throws Exception {
		// DATE_TAKEN 2 for a.png and 1 for b.png puts a.png first in the picker's newest-first
		// order, so grid position 0 is a.png and 1 is b.png. Only the rows exist; the files are
		// never written.
		for (String name : new String[] {"a.png", "b.png"}) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, new File(context.getFilesDir(), name).getPath());
			row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			row.put(MediaStore.Images.Media.DATE_TAKEN, name.equals("a.png") ? 2L : 1L);
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		// the editor's 添加图片: a.png first, then b.png
		final MediaPickerActivity picker = AppRun.start(new Intent(context, MediaPickerActivity.class).putExtra("fromAct", 0));
		GridView grid = picker.findViewById(R.id.grid_media);
		// Checks b.png, at position 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_media_check).performClick();
		// Tapping a.png's image, not its check box, opens the preview on a.png, so b.png's page is
		// never shown there.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_media).performClick();
		AppRun.forResult(picker, (PreviewImageActivity preview) -> preview.findViewById(R.id.btn_picker_done).performClick());
		// The picker hands on what the preview returned: only b.png, the checked picture, and not
		// the a.png that was shown.
		ArrayList<MediaEntity> checked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("CheckedMediaList");
		assertEquals("b.png", checked.get(0).getName());
		assertEquals(1, checked.size());
	}

	@Test
	public void thePreviewDeletesAPicture() throws Exception {
		ArrayList<MediaEntity> pictures = new ArrayList<>();
		for (String name : new String[] {"a.png", "b.png"}) {
			File file = new File(context.getFilesDir(), name);
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
			// Both pictures arrive checked, as the editor receives them from the picker.
			MediaEntity entity = new MediaEntity(name, file.getPath(), 1);
			entity.setChecked(true);
			pictures.add(entity);
		}
		final EditPostActivity editor = AppRun.start(new Intent(context, EditPostActivity.class)
				.putParcelableArrayListExtra("CheckedMediaList", pictures));
		GridView grid = editor.findViewById(R.id.grid_img);
		// Tapping the first thumbnail starts PreviewImageActivity for a result with the editor's
		// pictures.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_img).performClick();
		AppRun.forResult(editor, (PreviewImageActivity preview) -> {
			preview.findViewById(R.id.btn_picker_done).performClick();
			// Confirming the dialog removes the page shown, leaving the single page that the title
			// then reports.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
			assertEquals("图片预览(1/1)", ((TextView) preview.findViewById(R.id.title_txt)).getText().toString());
			preview.findViewById(R.id.btn_cancel).performClick();
		});
		assertEquals(2, grid.getAdapter().getCount());
		// b.png now comes first, so the deletion made in the preview holds in the editor even
		// though the preview was left with cancel.
		assertEquals("b.png", ((MediaEntity) grid.getAdapter().getItem(0)).getName());
	}

	@Test
	public void aLinkOpensThePost() throws Exception {
		// open resolves the tibetqs link through the manifest to its first activity, which then
		// starts PlazaDetailActivity.
		Activity splash = AppRun.open(new Intent(Intent.ACTION_VIEW, Uri.parse("tibetqs://type=3&docid=3002")));
		PlazaDetailActivity detail = AppRun.next(splash);
		PlazaWebFragment page = (PlazaWebFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content);
		// docid 3002 from the link becomes the tid of the post's page URL, with agent=app added.
		assertEquals("http://forum.example/api.php?mod=xzksPlazadetailshow&tid=3002&agent=app", page.getUrl());
		// a link in the post to another site opens on the plain web screen, not in the post's view with its weblistener
		shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "http://www.outside.example/a.html");
		// The web view client was called directly above, as the web view would call it for a link;
		// the resulting start is read from the detail activity's shadow.
		Intent outside = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebviewActvitity.class.getName(), outside.getComponent().getClassName());
		assertEquals("http://www.outside.example/a.html", outside.getStringExtra(WebviewActvitity.EXTRA_URL));
	}

	/** The 互动 tab from the launcher: sections as pages, a section's posts, and a text post through the post dialog. */
	@Test
	public void thePlazaTabTakesATextPost() throws Exception {
		QsMainActivity main = AppRun.mainScreen("互动");
		final PlazaTabFragment tabs = (PlazaTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// The adapter exists only once the sections have loaded, so it is checked for null before
		// its count of three pages.
		AppRun.waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
		// getmCurrentPrimaryItem is the page in view, which is the first section's post list.
		final PlazaFragment posts = (PlazaFragment) tabs.getAdapter().getmCurrentPrimaryItem();
		AppRun.waitFor(() -> posts.getAdapter().getCount() == 3);
		// Item 0 is the newest post the server holds for that section.
		assertEquals("拉萨哪里可以修自行车？", posts.getAdapter().getItem(0).getTitle());

		// The top bar's right button opens the post-type dialog; dialog_txt picks a text post, and
		// main then starts EditTxtPostActivity.
		main.getTopBar().getRightButton().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt).performClick();
		EditTxtPostActivity editor = AppRun.next(main);
		write(editor, "药王山转经", "明早七点");
		AppRun.waitFor(editor::isFinishing);
		// showRefreshing reloads the list from the server, and the wait ends once the new post
		// heads it.
		posts.showRefreshing();
		AppRun.waitFor(() -> posts.getAdapter().getItem(0).getTitle().equals("药王山转经"));
	}
}
