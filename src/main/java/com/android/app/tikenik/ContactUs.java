/*
 * A contact screen laid out right to left. Two text links each open an email chooser addressed to
 * the support inbox: one has an empty subject and body, and the other has a problem-report
 * subject. Both the action-bar menu and the back button open MainActivity and finish this screen
 * instead of returning to the previous screen.
 */
package com.android.app.tikenik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ContactUs extends AppCompatActivity {
    TextView email;
    TextView problem;
    TextView version;
    TextView matn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Right-to-left direction is applied right after the layout is set, before any view is
        // looked up.
        forceRTLIfSupported();

        // Shows the up arrow with a custom back icon; its tap reaches onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        email = (TextView) findViewById(R.id.email);
        problem = (TextView) findViewById(R.id.problems);
        version = (TextView) findViewById(R.id.version);
        matn = (TextView) findViewById(R.id.matn);
        matn.setText( " سیاره ما دیگر نیازی به آدم های موفق ندارد. این سیاره به شدت نیازمند افراد صلح جو، درمانگر، ناجی، قصه گو و عاشق است.");

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SEND carries the recipient, subject and body as extras.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "support@contact.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");

                // This second setType replaces "text/plain", so the chooser lists apps that handle
                // the message/rfc822 email type.
                intent.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(intent, "Send email using..."));
                }
                catch (ActivityNotFoundException exception) {
                    Toast.makeText(ContactUs.this, "No email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "support@contact.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "گزارش خطای برنامه ");
                // Same email intent as above, but with a problem-report subject and a single-space
                // body.
                intent.putExtra(Intent.EXTRA_TEXT, " ");

                intent.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(intent, "Send email using..."));
                }
                catch (ActivityNotFoundException exception) {
                    Toast.makeText(ContactUs.this, "No email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        version.setText("نسخه شماره (36)2.14");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, starts MainActivity and finishes this activity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back works like the up arrow: it opens MainActivity and finishes, instead of just
        // popping this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    private void forceRTLIfSupported()

    {
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
