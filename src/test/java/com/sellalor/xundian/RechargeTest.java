/*
 * Covers the recharge tab's four rows and the screens they start, card top-up in
 * RechargeCardActivity, the card-less methods in RechargeNoCardActivity, and
 * RechargeMethodActivity. setUp saves an auto-login account, and the AccountServer balance and
 * order list carry state from step to step within a test. Later assertions therefore build on
 * earlier ones, such as 50 growing to 150 after a card worth 100. tearDown clears the paid answer
 * that the Alipay test sets, so it cannot leak into other tests.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.sellalor.stubs.AccountServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS 9, 10 and 15: the recharge tab, card and card-less top-up, the recharge-method screen. */
@RunWith(XundianTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.saveAccount(Host.SIM_NUMBER, Host.PASSWORD, "1");
	}

	@After
	public void tearDown() {
		// Resets the paid answer set in alipayOpensAnOrderForTheChosenAmountAndStaysUnpaid, even
		// when that test fails partway through.
		AliPay.answerPaidForTest(false);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the screen with the same cardName and cardTypeId extras that a tab row's intent
	 * carries, without going through the tab.
	 */
	private static Activity open(Class<? extends Activity> type, String name, int typeId) {
		Intent intent = new Intent(Host.app(), type).putExtra("cardName", name).putExtra("cardTypeId", typeId);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void rechargeTabRowsOpenTheirScreens() throws Exception {
		final Activity splash = Host.launch();
		// With a saved auto-login account the splash finishes by itself, and the next started
		// activity is the main screen.
		Host.waitFor(() -> splash.isFinishing());
		MainActivity main = (MainActivity) Host.next();
		main.findViewById(R.id.rb_tab3).performClick();
		final ListView list = (ListView) main.findViewById(R.id.listview_tabpg3_top);
		// Four rows are expected; names, icons, screens and types below are indexed by row in that
		// order.
		Host.waitFor(() -> list.getChildCount() == 4);
		String[] names = { "讯点充值卡充值", "支付宝安全支付", "中国银联支付", "微信手机支付" };
		int[] icons = { R.drawable.recharge_icon4, R.drawable.recharge_icon1, R.drawable.recharge_icon2, R.drawable.recharge_icon3 };
		Class<?>[] screens = { RechargeCardActivity.class, RechargeNoCardActivity.class, RechargeNoCardActivity.class,
				RechargeNoCardActivity.class };
		// Type 4 is the card top-up, and 1 to 3 are the three card-less methods that share
		// RechargeNoCardActivity.
		int[] types = { 4, 1, 2, 3 };
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.Item3_Text)).getText().toString());
			// The icon is set as the view's background, so it is identified by the resource id it
			// was created from.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.Item3_Icon)).getBackground()).getCreatedFromResId());
			shadowOf(list).performItemClick(i);
			// getNextStartedActivity consumes the intent, so each loop pass sees only the activity
			// started by its own click.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getIntExtra("cardTypeId", 0));
		}
	}

	@Test
	public void cardTopUpAddsTheCardOnceAndCloses() throws Exception {
		Activity card = open(RechargeCardActivity.class, "讯点VOS充值卡", 4);
		assertEquals("讯点VOS充值卡", text(card, R.id.textview_rechargecard_title));
		// The account line shows the number saved in setUp.
		assertEquals("您将为当前账户13800138000充值", text(card, R.id.textViewVal_rechargecard));
		// An empty card number is refused first; the password is only checked once a number is
		// present.
		card.findViewById(R.id.button1_rechargeCard).performClick();
		assertEquals("请输入正确的充值卡号", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.editText1_rechargecardNo)).setText("880001");
		card.findViewById(R.id.button1_rechargeCard).performClick();
		assertEquals("请输入正确的充值卡密码", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.editText2_rechargecardPswd)).setText("111111");
		card.findViewById(R.id.button1_rechargeCard).performClick();
		assertEquals("充值成功，已为账户13800138000充值50元", Host.dialogMessage());
		// Card 880001 adds 50, taking the balance from 50 to 100.
		assertEquals(100.0, AccountServer.balance(Host.SIM_NUMBER), 0.001);
		Host.ok();
		// Confirming the success dialog closes the screen.
		assertTrue(card.isFinishing());
	}

	@Test
	public void cardTopUpErrors() throws Exception {
		Activity card = open(RechargeCardActivity.class, "讯点VOS充值卡", 4);
		((EditText) card.findViewById(R.id.editText1_rechargecardNo)).setText("880002");
		((EditText) card.findViewById(R.id.editText2_rechargecardPswd)).setText("111111");
		// A known card number with the wrong password is refused by the server in a dialog.
		card.findViewById(R.id.button1_rechargeCard).performClick();
		assertEquals("充值卡号或密码错误", Host.dialogMessage());
		Host.ok();

		// the wait cancelled and the screen left before the reply: the reply shows nothing
		ActivityController<RechargeCardActivity> left = Robolectric.buildActivity(RechargeCardActivity.class).setup();
		((EditText) left.get().findViewById(R.id.editText1_rechargecardNo)).setText("880002");
		((EditText) left.get().findViewById(R.id.editText2_rechargecardPswd)).setText("222222");
		// Inside requestThenDestroy the click sends the request, then the wait dialog is cancelled
		// and the activity finished before the reply is handled.
		Host.requestThenDestroy(left, () -> {
			left.get().findViewById(R.id.button1_rechargeCard).performClick();
			ShadowDialog.getLatestDialog().cancel();
			left.get().finish();
		});
		// The server still applied the top-up, 50 plus the card's 100, even though the screen that
		// asked for it has gone.
		assertEquals(150.0, AccountServer.balance(Host.SIM_NUMBER), 0.001);
		assertNull(Host.dialog());

		// The first screen still holds 880002 with password 111111; without a network no request
		// is made, the screen stays open and the balance stays at 150.
		Host.noNetwork();
		card.findViewById(R.id.button1_rechargeCard).performClick();
		assertEquals("没有检测到网络", Host.dialogMessage());
		assertFalse(card.isFinishing());
		assertEquals(150.0, AccountServer.balance(Host.SIM_NUMBER), 0.001);
	}

	@Test
	public void alipayOpensAnOrderForTheChosenAmountAndStaysUnpaid() throws Exception {
		final Activity alipay = open(RechargeNoCardActivity.class, "支付宝安全支付", 1);
		assertEquals(R.drawable.recharge_icon1, shadowOf(((ImageView) alipay.findViewById(R.id.imageView_Icon)).getDrawable()).getCreatedFromResId());
		Spinner amounts = (Spinner) alipay.findViewById(R.id.spinner_rechargeValList);
		// Item 2 of the amount spinner is 50元, the value the order below must carry.
		assertEquals("50元", amounts.getAdapter().getItem(2).toString());
		amounts.setSelection(2);
		Host.waitFor(() -> true);
		alipay.findViewById(R.id.button1_rechargeNoCard).performClick();
		// The order is recorded before the payment step returns; the sleep and second wait give it
		// time to finish before anything is checked.
		Host.waitFor(() -> !AccountServer.orders(Host.SIM_NUMBER).isEmpty());
		Thread.sleep(300);
		Host.waitFor(() -> true);
		// Exactly one order, labelled with the payment method and the chosen amount.
		assertEquals(Arrays.asList("alipay:50"), AccountServer.orders(Host.SIM_NUMBER));
		assertNull(Host.dialog());
		assertFalse(alipay.isFinishing());

		// Once the payment answers paid, the same button leads to the success dialog, and
		// confirming it closes the screen.
		AliPay.answerPaidForTest(true);
		alipay.findViewById(R.id.button1_rechargeNoCard).performClick();
		assertEquals("充值操作成功，请在主界面左上角点击刷新余额", Host.dialogMessage());
		Host.ok();
		assertTrue(alipay.isFinishing());
	}

	@Test
	public void unionPayAsksToInstallThePluginAndWeChatIsNotOpen() throws Exception {
		Activity unionPay = open(RechargeNoCardActivity.class, "中国银联支付", 2);
		unionPay.findViewById(R.id.button1_rechargeNoCard).performClick();
		assertEquals("完成支付需要安装银联支付控件，是否安装？", Host.dialogMessage());
		// With no amount chosen, the UnionPay order is recorded with 1000.
		assertEquals(Arrays.asList("upmp:1000"), AccountServer.orders(Host.SIM_NUMBER));

		Activity weChat = open(RechargeNoCardActivity.class, "微信手机支付", 3);
		weChat.findViewById(R.id.button1_rechargeNoCard).performClick();
		// WeChat makes no order; it only shows a toast.
		assertEquals("微信手机支付暂未开放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signErrorsFromTheServer() throws Exception {
		// An account unknown to AccountServer makes each method fail with its own message.
		Host.saveAccount("13911112222", Host.PASSWORD, "1");
		Activity alipay = open(RechargeNoCardActivity.class, "支付宝安全支付", 1);
		alipay.findViewById(R.id.button1_rechargeNoCard).performClick();
		assertEquals("账号不存在，无法生成订单", Host.dialogMessage());
		Host.ok();
		// Only cardTypeId is passed here, without a card name.
		ActivityController<RechargeNoCardActivity> left = Robolectric.buildActivity(RechargeNoCardActivity.class,
				new Intent().putExtra("cardTypeId", 1)).setup();
		Host.requestThenDestroy(left, () -> left.get().findViewById(R.id.button1_rechargeNoCard).performClick());
		assertNull(Host.dialog());

		Activity unionPay = open(RechargeNoCardActivity.class, "中国银联支付", 2);
		unionPay.findViewById(R.id.button1_rechargeNoCard).performClick();
		assertEquals("账号不存在，无法生成交易流水号", Host.dialogMessage());
	}

	@Test
	public void rechargeMethodScreenShowsItsTextsAndCloses() throws Exception {
		// The text extra is shown after the account number on a new line and followed by a colon.
		Intent intent = new Intent(Host.app(), RechargeMethodActivity.class).putExtra("val", 50).putExtra("text", "充值金额50元");
		Activity method = Robolectric.buildActivity(RechargeMethodActivity.class, intent).setup().get();
		assertEquals("请选择充值方式", text(method, R.id.textview_recharge_title));
		assertEquals("您将为当前账户13800138000\n充值金额50元：", text(method, R.id.textViewVal_rechargemethod));
		assertTrue(text(method, R.id.textViewInfo_rechargemethod).startsWith("特别提示："));
		method.findViewById(R.id.recharge_title_left_button).performClick();
		assertTrue(method.isFinishing());
	}
}
