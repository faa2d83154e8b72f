/*
 * Drives the Login screen under Robolectric: each test builds and resumes a fresh Login, clicks
 * its views, then reads back toasts, dialogs, started intents and the CalnoTra_New preferences.
 * Sign-in tests start SchoolService on the port that Webservice.URL points at, fill the form
 * through signIn, and wait in awaitAnswer until the progress dialog closes. close stops the server
 * so the next test can bind the same port. The service reads its CSV files by a path relative to
 * the working directory, so these tests must run from the project root.
 */
package com.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.cloudist.acplibrary.ACProgressFlower;
import school.SchoolService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ActivityController<Login> controller;
    private Login login;
    /**
     * Set only by tests that start the service and null otherwise, which close checks before
     * stopping it.
     */
    private HttpServer service;

    @Before
    public void open() {
        // setup takes the activity through create, start and resume; the idle that follows runs
        // what those steps posted to the main looper before any assertion reads the views.
        controller = Robolectric.buildActivity(Login.class).setup();
        login = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        // Stopping with no delay frees port 8093 at once; a server left running would make the
        // next start fail with a BindException.
        if (service != null)
            service.stop(0);
    }

    private SharedPreferences preferences() {
        // Must be the same file name and mode that Login writes to, or every preference assertion
        // reads null.
        return login.getSharedPreferences("CalnoTra_New", Login.MODE_PRIVATE);
    }

    private void signIn(String type, String id, String password) throws Exception {
        Spinner spinner = login.findViewById(R.id.spType);
        // Position 1 is Teacher and 0 is Student, the order that screenOpens checks; any other
        // type string falls to Student.
        spinner.setSelection(type.equals("Teacher") ? 1 : 0);
        ((EditText) login.findViewById(R.id.Et_UserId)).setText(id);
        ((EditText) login.findViewById(R.id.et_pw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The click only starts the request, so the result has to be awaited before the caller
        // asserts.
        awaitAnswer();
    }

    // Idles the main looper until the progress dialog of the service call is gone.
    private void awaitAnswer() throws InterruptedException {
        // Each round runs queued main-thread work and, while the progress dialog still shows,
        // sleeps 50 ms; 200 rounds allow about ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Also returns at once when no dialog was shown, since a null latest dialog is not an
            // ACProgressFlower.
            if (!(ShadowDialog.getLatestDialog() instanceof ACProgressFlower && ShadowDialog.getLatestDialog().isShowing()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("no answer from the service");
    }

    private void assertOpened(Class<?> activity) {
        // The intent is taken off the queue; when nothing was started, next is null and this fails
        // with a NullPointerException rather than an assertion message.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    @Test
    public void screenOpens() {
        Spinner spinner = login.findViewById(R.id.spType);
        assertEquals(2, spinner.getCount());
        assertEquals("Student", spinner.getSelectedItem());
        assertEquals("Teacher", spinner.getItemAtPosition(1));
        // The screen is expected to write IsLogin as 0 on opening, before any sign-in.
        assertEquals("0", preferences().getString("IsLogin", null));
        assertEquals("Don't have account ? ", ((TextView) login.findViewById(R.id.tv_dn)).getText().toString());
        Spanned register = (Spanned) ((TextView) login.findViewById(R.id.tv_rn)).getText();
        assertEquals("Register Now ", register.toString());
        assertEquals(android.graphics.Color.RED,
                register.getSpans(0, register.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void checkBoxShowsThenHidesPassword() {
        EditText password = login.findViewById(R.id.et_pw);
        login.findViewById(R.id.pwcheckbox).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.pwcheckbox).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registerNowOpensSignUpPage() {
        login.findViewById(R.id.tv_rn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://signup.example/register", intent.getDataString());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutCallingTheService() {
        Button button = login.findViewById(R.id.btn_login);
        button.performClick();
        assertEquals("Please Enter User ID", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.Et_UserId)).setText("S1001");
        button.performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        // Robolectric clears the latest dialog between tests, so null here means no progress
        // dialog was shown and no service call was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeExitAndNoStays() {
        login.onBackPressed();
        // ShadowAlertDialog tracks framework AlertDialogs, so this expects the exit dialog to be
        // an android.app.AlertDialog, unlike the androidx retry dialog in serviceDownOffersRetry.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit ?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void studentSignsIn() throws Exception {
        // The expected names, class and division below come from the students.csv row for S1002.
        service = SchoolService.start(SchoolService.PORT);
        signIn("Student", "S1002", "ben#456");
        assertOpened(MainActivity.class);
        SharedPreferences p = preferences();
        assertEquals("1", p.getString("IsLogin", null));
        assertEquals("Student", p.getString("Spinner_Value", null));
        assertEquals("S1002", p.getString("StudentID", null));
        assertEquals("ben#456", p.getString("Password", null));
        assertEquals("Ben", p.getString("FirstName", null));
        // Empty columns arrive as empty elements, which the envelope reads as SoapObjects without
        // properties, yet they are expected to be stored as empty strings.
        assertEquals("", p.getString("MiddleName", null));
        assertEquals("Mathew", p.getString("LastName", null));
        assertEquals("9", p.getString("Class", null));
        assertEquals("B", p.getString("Division", null));
        assertEquals("", p.getString("EmailID", null));
    }

    @Test
    public void teacherSignsIn() throws Exception {
        service = SchoolService.start(SchoolService.PORT);
        signIn("Teacher", "T2001", "meera&01");
        assertOpened(MainActivity.class);
        SharedPreferences p = preferences();
        assertEquals("Teacher", p.getString("Spinner_Value", null));
        assertEquals("T2001", p.getString("TeacherEmployeeID", null));
        assertEquals("meera&01", p.getString("TeacherPassword", null));
        assertEquals("INST01", p.getString("InstituteID", null));
        assertEquals("Suresh", p.getString("MiddleName", null));
        assertEquals("meera.k@school.example", p.getString("EmailID", null));
        assertEquals("1", p.getString("IsLogin", null));
    }

    @Test
    public void unknownIdAndWrongPasswordAreRefused() throws Exception {
        service = SchoolService.start(SchoolService.PORT);
        // S1001 is expected to have no row among the teachers, so table returns nothing, the
        // diffgram is empty, and the ID/Password message follows.
        signIn("Teacher", "S1001", "asha@123");
        assertEquals("Please Check Your ID/Password", ShadowToast.getTextOfLatestToast());
        // Only the ID is sent to the service, so a wrong password can only be caught by the screen
        // after the row comes back.
        signIn("Student", "S1001", "wrong");
        assertEquals("Incorrect Credential", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("0", preferences().getString("IsLogin", null));
    }

    @Test
    public void serviceDownOffersRetry() throws Exception {
        // No server is listening, so the connection is refused and Webservice.call returns null.
        signIn("Student", "S1001", "asha@123");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read from the dialog's custom title view, which getTitle would not return.
        TextView title = (TextView) org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(dialog, "mAlert"), "mCustomTitleView");
        assertEquals("Connection Issue Please Try Again", title.getText().toString());
        // The server starts only now, so the retry is the first call that reaches it.
        service = SchoolService.start(SchoolService.PORT);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAnswer();
        assertOpened(MainActivity.class);
        assertEquals("S1001", preferences().getString("StudentID", null));
    }
}
