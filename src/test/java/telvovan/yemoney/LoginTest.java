/*
 * Drives LoginActivity under Robolectric by filling the user and password fields and pressing the
 * login button, then checks what the screen shows, what AppUtils stores and which activity starts.
 * Sign-in replies arrive asynchronously, so each check first waits on a visible change. A third
 * case starts Main2Activity with a stored login and checks that it does not send the user back to
 * LoginActivity.
 */
package telvovan.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telvovan.yemoney.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void restoreServerAddress() {
        // Runs after every test because unreachableServerShowsAMessageAndStays overwrites the
        // static AppUtils.baseUrl, which would otherwise outlive that test.
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    private static void signIn(LoginActivity login, String un, String up) {
        ((EditText) login.findViewById(R.id.login_un)).setText(un);
        ((EditText) login.findViewById(R.id.login_up)).setText(up);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndRightOneOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.login_error);

        signIn(login, "agent2", "wrong");
        // The error label starts empty, so any text in it marks the end of the failed request.
        TestSupport.waitFor(() -> error.getText().length() > 0);
        assertEquals("اسم المستخدم أو كلمة المرور غير صحيحة", error.getText().toString());
        assertFalse(AppUtils.isLoggedIn(login));
        assertFalse(login.isFinishing());
        // A failed login must start no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn(login, "agent2", "pass2");
        // A successful login finishes the login screen, so isFinishing is the signal that the
        // reply has arrived.
        TestSupport.waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("agent2", home.getStringExtra("un"));
        assertEquals("pass2", home.getStringExtra("up"));
        // The stored user data must hold the id, token and trader flag that the server sent back
        // for agent2.
        assertEquals("2", AppUtils.getUserData(login).get("client_id"));
        assertEquals("tok2", AppUtils.getUserData(login).get("token"));
        assertEquals("0", AppUtils.getUserData(login).get("istrader"));
    }

    @Test
    public void unreachableServerShowsAMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Port 1 on localhost normally has no listener, so the connection fails and the error path
        // runs.
        AppUtils.baseUrl = "http://localhost:1/";
        TextView error = login.findViewById(R.id.login_error);
        signIn(login, "agent1", "pass1");
        TestSupport.waitFor(() -> error.getText().length() > 0);
        assertFalse(AppUtils.isLoggedIn(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedUserStaysSignedInWhenTheAppStartsAgain() {
        TestSupport.login("agent1", "pass1");
        TestSupport.grantHomePermissions();
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Passes when no activity starts, or when the one that starts is anything other than
        // LoginActivity.
        assertTrue(next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(home.isFinishing());
    }
}
