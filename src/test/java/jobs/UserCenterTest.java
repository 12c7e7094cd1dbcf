/*
 * Drives the tab-5 user-centre screens end to end against the stub server. Each test logs in a
 * fresh user through the base class, opens a screen, and acts on its views and dialogs. It then
 * waits on the stub Store until the saved values appear there. Assertions read both the screen, as
 * view text by id, and the server record. Some tests fetch the owner again through UsersManager to
 * check what the server hands back. Step order matters, because each tap acts on whatever screen
 * or dialog was opened last.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.main.manager.UsersManager;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab5.user.*;
import com.norravio.main.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/** Tab 5: the user centre, the profile and its fields, the partner criteria, the avatar, the album. */
public class UserCenterTest extends UserScreensBase {

	@Test
	public void userCentreShowsTheOwnerChangesTheAvatarAndOpensEachScreen() throws Exception {
		Store.User u = logIn(1);
		// Money is set on the stored user after login, so the centre shows 12 only once its own
		// request has been answered; that is why the money text is awaited.
		u.money = 12;
		// One visit from uid 1001 makes the visitors label count 1 and gives the guest grid a
		// first item to tap.
		store().visit(1001, u.uid);
		open(UserCenterModified.class);
		until(() -> text("usercenter_textview_money").contains("12"));
		assertTrue(text("usercenter_textview_nickname").contains("账号：" + u.uid));
		assertEquals("谁看过我（1）", text("usercenter_textview_visitors"));
		// a non-VIP owner tapping a visitor is asked to buy VIP
		((GridView) host.find("usercenter_gridview_guest")).performItemClick(null, 0, 0);
		// The feature dialog is the latest dialog and its text must name VIP; it is dismissed so
		// the button loop starts from the centre again.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.feature)).getText().toString().contains("VIP"));
		ShadowDialog.getLatestDialog().dismiss();
		// Buttons and screens are parallel arrays: tapping buttons[i] must open screens[i], and
		// each screen is finished so the next tap lands on the centre.
		String[] buttons = { "buttoninformation", "buttonrequirement", "buttonsetting", "buttonphotos",
				"usercenter_imageview_medal_credit", "image_medal_mobile", "image_medal_idcard" };
		Class<?>[] screens = { UserCenterUpdateNew.class, UserCenterRequirement.class, UserCenterSetting.class,
				UserCenterPhotos.class, UserCenterSettingCredit.class, UserCenterUpdateMobileAuth.class,
				UserCenterUpdateIdCardAuth.class };
		for (int i = 0; i < buttons.length; i++) {
			tap(buttons[i]);
			assertEquals(screens[i], current().getClass());
			current().finish();
		}
		tap("usercenter_imageview_avatar");
		// The avatar tap opens a picker dialog, so the pick goes through its item; success is
		// checked on the server record, not on the screen.
		pickAndCrop(true);
		until(() -> store().user(u.uid).avatar != null);
		assertEquals(0, store().user(u.uid).avatar_auth);// 审核中
	}

	@Test
	public void profileFieldsAreSavedAndTheServerOwnerShowsThem() throws Exception {
		Store.User u = logIn(1);
		open(UserCenterModified.class);
		tap("buttoninformation");
		UserCenterUpdateNew edit = (UserCenterUpdateNew) current();
		// The fields sit in a ListView whose rows are recycled, so every row is reached through
		// inList, which scrolls until the row is drawn.
		ListView list = (ListView) host.find("UserProfileFields_List");
		// a pick list
		inList(list, R.id.usercenter_update_textview_key, "身高:").performClick();
		// Item 20 of the height dialog must be saved as entry 20 of the HEIGHT array, which is
		// read here for the comparison at the end.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
		String height = edit.getResources().getStringArray(R.array.HEIGHT)[20];
		// the birthday: under 18 and over 65 refused
		android.text.format.Time now = new android.text.format.Time();// the app's clock
		now.setToNow();
		int year = now.year;
		inList(list, R.id.usercenter_update_textview_key, "生日:").performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A birth year 10 back falls under 18 and one 70 back falls over 65, so both are refused
		// with a toast; 30 back is accepted and becomes the saved birthday.
		date.updateDate(year - 10, 2, 5);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("年龄不得小于18岁", shown());
		date.updateDate(year - 70, 2, 5);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("年龄不得大于65岁", shown());
		date.updateDate(year - 30, 2, 5);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		// the residence wheel
		inList(list, R.id.usercenter_update_textview_key, "居住地:").performClick();
		((WheelView) host.find("wheelview_first")).setCurrentItem(18);
		((WheelView) host.find("wheelview_second")).setCurrentItem(1);
		// After positions 18 and 1 on the two wheels, OK must save province 广东 and city 深圳, as
		// checked below.
		tap("fragment_wheelview_ok");
		// interests, personality
		inList(list, R.id.usercenter_update_interests1, null).performClick();
		// The interests row opens a multi-choice dialog; item 1 confirmed is expected to save 旅游,
		// and item 0 of personality saves 成熟稳重.
		AlertDialog interests = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(interests).clickOnItem(1);
		interests.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.3);
		inList(list, R.id.usercenter_update_personality1, null).performClick();
		AlertDialog personality = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(personality).clickOnItem(0);
		personality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.3);
		// QQ and mobile
		((TextView) inList(list, R.id.usercenter_update_edittext_qq, null)).setText("12345678");
		((TextView) inList(list, R.id.usercenter_update_edittext_mobiles, null)).setText("13800138000");
		// top_right saves the whole form; the wait keys on qq, and the other fields are then read
		// from the same stored user.
		tap("top_right");
		until(() -> "12345678".equals(store().user(u.uid).get("qq")));
		Store.User s = store().user(u.uid);
		assertEquals(height, s.get("height"));
		// DatePicker months count from zero, so month 2 and day 5 are stored as year minus 30
		// followed by -3-5.
		assertEquals((year - 30) + "-3-5", s.get("birthday"));
		assertEquals("广东", s.get("province"));
		assertEquals("深圳", s.get("city"));
		assertEquals("旅游", s.get("interests").trim());
		assertEquals("成熟稳重", s.get("personalities").trim());
		assertEquals("13800138000", s.get("mobile"));
		// The owner is dropped and fetched again so that city and age come from the server's
		// reply, not from the form.
		UsersManager.getInstance().setUserOwner(null);
		UsersManager.getInstance().getUserData(null);
		until(() -> owner() != null);
		assertEquals("深圳", owner().getCity());
		// Born in year minus 30, the age is the current year minus year plus 30, which is 30
		// whenever both clocks agree on the year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - year + 30, owner().getAge());// the server's clock
	}

	@Test
	public void aFebruaryBirthdayOpensThePickerInFebruary() throws Exception {
		// The birthday is put on the stored profile before login, so the form reads it from the
		// owner fetched at login.
		Store.User u = store().createUser(1, 30);
		u.profile.put("birthday", "1990-2-14");
		logIn(u);
		open(UserCenterUpdateNew.class);
		inList((ListView) host.find("UserProfileFields_List"), R.id.usercenter_update_textview_key, "生日:").performClick();
		// Months are zero-based in DatePicker, so the February birthday must open the picker at
		// month 1.
		assertEquals(1, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());
	}

	@Test
	public void nicknameMonologueAndAvatar() throws Exception {
		Store.User u = logIn(0);
		open(UserCenterModified.class);
		tap("buttoninformation");
		ListView list = (ListView) host.find("UserProfileFields_List");
		inList(list, R.id.usercenter_update_textview_key, "昵称:").performClick();
		run(1);
		type("user_update_edittext_nickname", "星星");
		tap("user_update_button_ok");
		until(() -> "星星".equals(store().user(u.uid).nickname()));
		inList(list, R.id.usercenter_update_textview_key, "内心独白:").performClick();
		run(1);
		Activity monologue = current();
		// A monologue under 15 characters is refused with an alert and the screen stays open.
		type("usercenter_update_edittext_monologue", "太短了");
		tap("usercenter_update_button_ok");
		assertTrue(alert().contains("最少15字"));
		assertFalse(monologue.isFinishing());
		// 320 characters are accepted and close the screen, yet the server stores 300, as the
		// length check shows.
		type("usercenter_update_edittext_monologue", "长".repeat(320));
		tap("usercenter_update_button_ok");
		assertTrue(monologue.isFinishing());
		// The monologue reaches the server only when the profile form is saved with top_right.
		tap("top_right");
		until(() -> store().user(u.uid).get("monologue") != null);
		assertEquals(300, store().user(u.uid).get("monologue").length());
		// the avatar screen: pick, crop, upload; or skip
		Activity avatar = open(UpdateAvatar.class);
		tap("linear_select_photo");
		// The avatar screen starts the gallery straight from linear_select_photo, so no dialog
		// item is clicked; the screen finishes once the upload lands.
		pickAndCrop(false);
		until(() -> store().user(u.uid).avatar != null);
		until(avatar::isFinishing);
		Activity skipped = open(UpdateAvatar.class);
		// top_right skips the avatar step and finishes the screen without any upload.
		tap("top_right");
		assertTrue(skipped.isFinishing());
	}

	@Test
	public void partnerCriteriaAreSaved() throws Exception {
		Store.User u = logIn(1);
		open(UserCenterModified.class);
		tap("buttonrequirement");
		// One pair of wheels serves every criterion row; each row tap loads them again, so they
		// are set after every tap and committed with OK.
		WheelView first = (WheelView) host.find("wheelview_first"), second = (WheelView) host.find("wheelview_second");
		tap("usercenter_requirement_layout1");// 年龄 20-30
		first.setCurrentItem(2);
		second.setCurrentItem(12);
		tap("fragment_wheelview_ok");
		tap("usercenter_requirement_layout2");// 地区
		// Region item 1 and city item 3 are expected to store 上海 and 静安区.
		first.setCurrentItem(1);
		second.setCurrentItem(3);
		tap("fragment_wheelview_ok");
		tap("usercenter_requirement_layout3");// 身高 160-190
		// The first wheel is moved to 40 and then to 10; only the final positions, 10 and 40,
		// count and are expected as 160 and 190.
		first.setCurrentItem(40);
		first.setCurrentItem(10);
		second.setCurrentItem(40);
		tap("fragment_wheelview_ok");
		tap("usercenter_requirement_layout4");// 学历
		first.setCurrentItem(4);
		tap("fragment_wheelview_ok");
		tap("usercenter_requirement_layout5");// 收入
		first.setCurrentItem(3);
		tap("fragment_wheelview_ok");
		// The age label shows the chosen range with a trailing > before anything is saved.
		assertEquals("20-30>", text("usercenter_requirement_textview_age"));
		tap("top_right");
		// re_income is the last criterion set, so the wait keys on it before the rest are read.
		until(() -> store().user(u.uid).get("re_income") != null);
		Store.User s = store().user(u.uid);
		assertEquals("20", s.get("re_min_age"));
		assertEquals("30", s.get("re_max_age"));
		assertEquals("上海", s.get("re_province"));
		assertEquals("静安区", s.get("re_city"));
		assertEquals("160", s.get("re_min_height"));
		assertEquals("190", s.get("re_max_height"));
		assertEquals("本科", s.get("re_education"));
		assertEquals("5000-10000元", s.get("re_income"));
	}

	@Test
	public void theRegionOpenedFirstFillsTheCityWheel() throws Exception {
		logIn(1);
		open(UserCenterRequirement.class);
		// The first wheel is left as opened, so the city wheel must already hold the first
		// region's cities; its item 2 gives 北京-朝阳区.
		tap("usercenter_requirement_layout2");
		((WheelView) host.find("wheelview_second")).setCurrentItem(2);
		tap("fragment_wheelview_ok");
		assertEquals("北京-朝阳区>", text("usercenter_requirement_textview_region"));
	}

	@Test
	public void albumUploadDeleteAndThePager() throws Exception {
		Store.User u = logIn(1);
		open(UserCenterModified.class);
		tap("buttonphotos");
		Activity photos = current();
		// An empty album shows the empty label before the first upload.
		assertEquals(View.VISIBLE, host.find("user_center_photos_textview_empty").getVisibility());
		tap("user_center_photos_button_upload");
		// The upload button opens the picker dialog; the grid fills only after the server holds
		// the photo.
		pickAndCrop(true);
		until(() -> store().user(u.uid).photos.size() == 1);
		GridView grid = (GridView) host.find("user_center_photos_gridview");
		until(() -> grid.getAdapter().getCount() == 1);
		// Tapping the only photo opens the pager, whose title ends with position over count, here
		// 1/1.
		grid.performItemClick(null, 0, 0);
		run(1);
		assertTrue(text("top_center").endsWith(" 1/1"));
		current().finish();
		// The long-click listener is called directly for position 0; the confirm dialog's positive
		// button deletes the photo from both the server and the grid.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.3);
		until(() -> store().user(u.uid).photos.isEmpty());
		until(() -> grid.getAdapter().getCount() == 0);
		// another user's photos from the details screen
		host.start(new android.content.Intent(photos, UserDetails.class).putExtra("uid", "1001"));
		until(() -> ((GridView) host.find("usercenter_gridview_guest")).getAdapter() != null);
		((GridView) host.find("usercenter_gridview_guest")).performItemClick(null, 1, 1);
		run(1);
		assertTrue(current() instanceof UserCenterPhotosPager);
		assertEquals("小雨 2/3", text("top_center"));
	}
}
