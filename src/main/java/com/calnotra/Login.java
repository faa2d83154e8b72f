/*
 * Shows a sign-in screen where the user picks Student or Teacher, checks that an ID and a password
 * were typed, then runs a background web service lookup for that ID. Each lookup task shows a
 * progress spinner and reads the reply. A null reply counts as a connection problem and offers a
 * retry, and an empty diffgram counts as an unknown account. Otherwise the first Table row is
 * read, and when its Password equals the typed one, the row's fields, the chosen type and IsLogin
 * "1" are written to the CalnoTra_New preferences and MainActivity is started. Opening the screen
 * always writes IsLogin "0" first.
 */
package com.calnotra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import org.ksoap2.serialization.SoapObject;

public class Login extends AppCompatActivity {
    EditText et_student_UserId, et_student_pw;
    /**
     * Shared by both lookup tasks, whose doInBackground methods call it off the main thread.
     */
    Webservice com = new Webservice();
    Spinner spinner_type;
    /**
     * Holds the text of the chosen spinner item, not its position. The login button uses it to
     * pick which task runs, and both tasks save it as Spinner_Value.
     */
    String spinner_select_value;
    /**
     * The login button compares against the exact text "Student", so renaming this entry changes
     * which lookup runs.
     */
    private String Type [] = {"Student", "Teacher"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        final Button btn_student_login = findViewById(R.id.btn_login);
        et_student_UserId = findViewById(R.id.Et_UserId);
        et_student_pw = findViewById(R.id.et_pw);
        TextView tv_don = findViewById(R.id.tv_dn);
        TextView tv_registernow = findViewById(R.id.tv_rn);
        CheckBox student_checkbox = findViewById(R.id.pwcheckbox);
        spinner_type = findViewById(R.id.spType);
        spinner_type.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Type));
        // Both lookup tasks later open this same preferences file by name, so the name must match
        // in all three places.
        final SharedPreferences sharedPreferences = getSharedPreferences("CalnoTra_New", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Runs on every creation of this screen, so any earlier session is flagged as logged out
        // until a lookup succeeds. commit writes synchronously before the listeners are attached.
        editor.putString("IsLogin", "0");
        editor.commit();
        Spannable word = new SpannableString("Don't have account ? ");
        // The span covers the whole string, from 0 to its length.
        word.setSpan(new ForegroundColorSpan(Color.GRAY), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_don.setText(word);
        Spannable wordTwo = new SpannableString("Register Now ");
        wordTwo.setSpan(new ForegroundColorSpan(Color.RED), 0, wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append rather than setText, so the red text is added after any text the layout already
        // puts in this view.
        tv_registernow.append(wordTwo);
        tv_registernow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the link to whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("https://signup.example/register");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        student_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password with dots, while checked swaps in
                // HideReturnsTransformationMethod, which shows the characters as typed.
                if (!isChecked)
                    et_student_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                else
                    et_student_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item's text, so later checks compare strings such as "Student" or
                // "Teacher".
                spinner_select_value = parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_student_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, so with both fields empty only "Please Enter User ID" is
                // shown and the password check waits for the next tap.
                if(et_student_UserId.getText().toString().length()==0)
                {
                    Toast.makeText(Login.this,"Please Enter User ID",Toast.LENGTH_SHORT).show();
                }
                else if(et_student_pw.getText().toString().length()==0)
                {
                    Toast.makeText(Login.this,"Please Enter Password",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Any value other than "Student", which here means "Teacher", goes to the
                    // employee lookup. Only the ID is sent, and the typed password stays in the
                    // field until onPostExecute compares it.
                    if(spinner_select_value.equals("Student"))
                        new CheckLoginSTU().execute(et_student_UserId.getText().toString());
                    else
                        {
                            new CheckLoginEMP().execute(et_student_UserId.getText().toString());
                        }
                }
            }
        });
    }
    /**
     * Teacher lookup: takes the ID as its single parameter and passes the raw SoapObject reply to
     * onPostExecute on the main thread.
     */
    private class CheckLoginEMP extends AsyncTask<String, String, SoapObject>{
        ACProgressFlower progress;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new spinner is built for each task instance, and that instance hides and dismisses
            // it in onPostExecute.
            progress = new ACProgressFlower.Builder(Login.this)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
            progress.show();
        }
        @Override
        protected SoapObject doInBackground(String... strings) {
            // Only the first parameter is used, matching the single ID passed to execute.
            return com.CheckLoginEMP(strings[0]);
        }

        @Override
        protected void onPostExecute(final SoapObject s) {
            super.onPostExecute(s);
            // Closing the spinner before any branch means it goes away on every outcome, including
            // a retry, which builds its own.
            progress.hide();
            progress.dismiss();
            // The code treats a null reply as a failed connection and offers to retry, not as
            // wrong credentials.
            if(s == null)
            {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.CustomAlertDialog);
                    // Sets the border drawable on the activity's own window, behind the dialog,
                    // not on the dialog itself.
                    Login.this.getWindow().getDecorView().setBackgroundResource(R.drawable.border);
                    // Not cancelable, so the dialog only closes through No or Yes.
                    builder.setCancelable(false);
                    TextView title = new TextView(Login.this);
                    Typeface TF_SSname = ResourcesCompat.getFont(Login.this,R.font.helveticaneuebd);
                    title.setTypeface(TF_SSname);
                    title.setTextColor(getResources().getColor(R.color.colorPrimary));
                    title.setText("Connection Issue Please Try Again");
                    title.setGravity(Gravity.CENTER);
                    title.setPadding(10,50,10,30);
                    builder.setCustomTitle(title);
                    // No only closes the dialog and leaves the user on the form.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes starts a fresh task with the current ID text, because an
                            // AsyncTask instance can be executed only once.
                            new CheckLoginEMP().execute(et_student_UserId.getText().toString());
                        }
                    }).show().getWindow().setLayout(750,400);
                    return;
            }
            else if(((SoapObject)s.getProperty("diffgram")).getPropertyCount()==0)
            {
                Toast.makeText(Login.this,"Please Check Your ID/Password",Toast.LENGTH_SHORT).show();
                return;
            }
            // Each field walks diffgram, then NewDataSet, then Table. getProperty by name returns
            // the first match, so only the first Table row is read.
            String Password = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("Password").toString();
            String FirstName = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("FirstName").toString();
            String EmployeeID = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("EmployeeID").toString();
            String EmailID = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("EmailID").toString();
            String MiddleName = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("MiddleName").toString();
            String LastName = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("LastName").toString();
            String InstituteID = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("InstituteID").toString();
            // ksoap2 renders an empty element as the text "anyType{}". The name and email fields
            // are reset to "" here, while Password, EmployeeID and InstituteID are kept as
            // returned.
            if(FirstName.equals("anyType{}"))
                {
                    FirstName = "";
                }
                if(MiddleName.equals("anyType{}"))
                {
                    MiddleName = "";
                }
                if(LastName.equals("anyType{}"))
                {
                    LastName = "";
                }
                if(EmailID.equals("anyType{}"))
                {
                    EmailID = "";
                }
            // Exact, case-sensitive string match between the returned Password and the typed text,
            // so "Abc" typed against "abc" falls to the Incorrect Credential toast.
            if(Password.equals(et_student_pw.getText().toString()))
            {
                SharedPreferences sharedPreferences = getSharedPreferences("CalnoTra_New", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The teacher path stores the password and ID under TeacherPassword and
                // TeacherEmployeeID, while the student path uses Password and StudentID.
                editor.putString("TeacherPassword",Password);
                editor.putString("FirstName", FirstName);
                editor.putString("MiddleName", MiddleName);
                editor.putString("LastName", LastName);
                editor.putString("TeacherEmployeeID", EmployeeID);
                editor.putString("EmailID", EmailID);
                editor.putString("Spinner_Value", spinner_select_value);
                // Pairs with the "0" written in onCreate, marking this session as logged in.
                editor.putString("IsLogin", "1");
                editor.putString("InstituteID", InstituteID);
                // commit writes synchronously and returns, then apply queues the same edits again
                // in the background.
                editor.commit();
                editor.apply();
                // Login is not finished here, so it stays beneath MainActivity in the task.
                Intent intent = new Intent(Login.this, MainActivity.class);
                startActivity(intent);
            }
            else
            {
                // Reached when the ID exists but the password differs, which is a different
                // message from the empty-diffgram case.
                Toast.makeText(Login.this,"Incorrect Credential",Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
    /**
     * Student lookup, following the same flow as CheckLoginEMP but calling CheckLoginSTU and also
     * reading Class and Division. It stores no InstituteID.
     */
    private class CheckLoginSTU extends AsyncTask<String, String, SoapObject>{
        ACProgressFlower progress;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ACProgressFlower.Builder(Login.this)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
            progress.show();
        }
        @Override
        protected SoapObject doInBackground(String... strings) {
            // Only the first parameter is used, matching the single ID passed to execute.
            return com.CheckLoginSTU(strings[0]);
        }
        @Override
        protected void onPostExecute(final SoapObject s) {
            super.onPostExecute(s);
            progress.hide();
            progress.dismiss();
            // The same connection-problem dialog as the teacher path, whose Yes reruns the student
            // lookup.
            if(s == null)
            {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.CustomAlertDialog);
                Login.this.getWindow().getDecorView().setBackgroundResource(R.drawable.border);
                builder.setCancelable(false);
                TextView title = new TextView(Login.this);
                Typeface TF_SSname = ResourcesCompat.getFont(Login.this,R.font.helveticaneuebd);
                title.setTypeface(TF_SSname);
                title.setTextColor(getResources().getColor(R.color.colorPrimary));
                title.setText("Connection Issue Please Try Again");
                title.setGravity(Gravity.CENTER);
                title.setPadding(10,50,10,30);
                builder.setCustomTitle(title);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes starts a fresh student task with the current ID text, since each
                        // AsyncTask instance runs only once.
                        new CheckLoginSTU().execute(et_student_UserId.getText().toString());
                    }
                }).show().getWindow().setLayout(750,400);
                return;
            }
            else if(((SoapObject)s.getProperty("diffgram")).getPropertyCount()==0)
            {
                Toast.makeText(Login.this,"Please Check Your ID/Password",Toast.LENGTH_SHORT).show();
                return;
            }
            // Class and Division get no "anyType{}" check, so an empty element is stored as that
            // literal text.
            String Class = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("Class").toString();
            String Division = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("Division").toString();
            String Password = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("Password").toString();
            String FirstName = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("FirstName").toString();
            String StudentID = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("StudentID").toString();
            String EmailID = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("EmailID").toString();
            String MiddleName = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("MiddleName").toString();
            String LastName = ((SoapObject)((SoapObject)((SoapObject)s.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("Table")).getProperty("LastName").toString();
            // Only the name and email fields are reset to "" when the reply marks them empty.
            if(FirstName.equals("anyType{}"))
            {
                FirstName = "";
            }
            if(MiddleName.equals("anyType{}"))
            {
                MiddleName = "";
            }
            if(LastName.equals("anyType{}"))
            {
                LastName = "";
            }
            if(EmailID.equals("anyType{}"))
            {
                EmailID = "";
            }
            // Exact, case-sensitive comparison with the typed password.
            if(Password.equals(et_student_pw.getText().toString()))
            {
                SharedPreferences sharedPreferences = getSharedPreferences("CalnoTra_New", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The keys differ from the teacher path: Password and StudentID here, versus
                // TeacherPassword and TeacherEmployeeID there.
                editor.putString("Class",Class);
                editor.putString("Division",Division);
                editor.putString("Password",Password);
                editor.putString("FirstName", FirstName);
                editor.putString("MiddleName", MiddleName);
                editor.putString("LastName", LastName);
                editor.putString("StudentID", StudentID);
                editor.putString("EmailID", EmailID);
                editor.putString("Spinner_Value", spinner_select_value);
                editor.putString("IsLogin", "1");
                // commit writes synchronously, and apply then queues the same edits once more.
                editor.commit();
                editor.apply();
                // Login stays in the back stack under MainActivity.
                Intent intent = new Intent(Login.this, MainActivity.class);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(Login.this,"Incorrect Credential",Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Uses the framework AlertDialog, unlike the appcompat builder in the lookup tasks. No
        // passes a null listener, which just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Do you want to exit ?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes this screen, finishAffinity closes the activities below it
                        // with the same affinity, finishAndRemoveTask drops the task from recents,
                        // and System.exit(0) ends the process.
                        finish();
                        finishAffinity();
                        finishAndRemoveTask();
                        System.exit(0);
                    }
                }).show();
    }
}
