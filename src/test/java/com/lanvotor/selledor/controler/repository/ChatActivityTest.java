/*
 * Covers the customer-service chat. With a stored account, starting from the splash screen reaches
 * the home screen, and the help tab's ask button starts ChatActivity addressed to the service
 * account configured on the backend. A message typed and sent there lands both in the chat
 * client's conversation and in the screen's list. The home screen's warning bar, opened with the
 * customer-service flag, leads to the same chat, while a guest is sent to the login screen
 * instead.
 */
package com.lanvotor.selledor.controler.repository;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer-service chat, with the chat account the app config brings at start. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private BackendStandIn backend;

    /**
     * Each test starts as a guest, with no cached app-config response and logged out of the chat
     * client, so both the config and the login have to come from this test's own start.
     */
    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        // The third value here is the id that the chat intent must carry as userId in the test
        // below.
        backend.setAppConfig("selledor#service", "cert", "kefu01", "cs_13800000201", "cs-secret", true);
        BaseApplication.setUser(null);
        BaseApplication.setAppConfigResponse(null);
        EMClient.getInstance().logout(true);
    }

    @Test
    public void helpAndTheWarningBarOpenTheChatAndAQuestionReachesCustomerService() throws Exception {
        JobSteps.storeUser("13800000201", "123456");
        // Starting at the splash screen, not the home screen, runs the app's start path, which the
        // test relies on for the chat account and the login checked below.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestHomeActivity home = (TestHomeActivity) AppStart.showNextActivity(20000);

        home.findViewById(R.id.help).performClick();
        home.findViewById(R.id.help_ask).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("kefu01", chat.getStringExtra("userId"));
        assertTrue(EMClient.getInstance().isLoggedInBefore());

        Activity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        JobSteps.type(screen, R.id.chat_input, "试剂卡放反了怎么办？");
        screen.findViewById(R.id.chat_send).performClick();
        // The conversation is looked up by the same id, and exactly one message is expected, so
        // only this send may reach it.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("kefu01").getAllMessages();
        assertEquals(1, sent.size());
        assertEquals("试剂卡放反了怎么办？", sent.get(0).getBody().getMessage());
        assertEquals("我：试剂卡放反了怎么办？",
                ((ListView) screen.findViewById(R.id.chat_list)).getAdapter().getItem(0));

        // a reader warning with the customer-service offer leads to the same chat
        home.onOpenWarning("设备多次连接失败,您可以尝试重启设备或者联系我们的客服人员", true);
        home.findViewById(R.id.warningLayout).performClick();
        assertEquals("kefu01", shadowOf(home).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void aGuestAskingForHelpIsSentToLogIn() {
        TestHomeActivity home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        home.findViewById(R.id.help).performClick();
        home.findViewById(R.id.help_ask).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
