/*
 * Builds Android Intents for email, text messages, web pages and shared text posts, and starts
 * each one from the Activity given to the constructor. Every public method builds its Intent
 * through EmailIntent, SmsIntent or Share and ends in Start, which moves startActivity onto the UI
 * thread, so callers may be on any thread. CanSendMessage resolves the same SMS Intent that
 * ComposeMessage sends, so it tells whether that exact Intent has a handler.
 */
package com.calvirex.hmlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Email, text message, web page and social posts as Intents
 */

public class HmSocial
{
    private static final String TAG = "HmSocial";

    private final Activity mActivity;

    public HmSocial(Activity activity)
    {
        mActivity = activity;
    }

    public boolean CanSendMessage()
    {
        // resolveActivity returns null when no installed app handles the smsto: Intent, which
        // gives false.
        return SmsIntent().resolveActivity(mActivity.getPackageManager()) != null;
    }

    public void ComposeEmail(String subject, String body, String emailTo, String attachment,
                             String attachment_mime)
    {
        Intent intent = EmailIntent(subject, body, new String[] {emailTo});
        // setType runs after EmailIntent so that the caller's MIME type stands, for example
        // image/png for an attached screenshot.
        intent.setType(attachment_mime);
        // A null or empty path skips the attachment and leaves a text-only email.
        if (!TextUtils.isEmpty(attachment))
        {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
        }
        Start(intent);
    }

    public void ComposeMessage(String body)
    {
        Start(SmsIntent().putExtra("sms_body", body));
    }

    public void OpenURL(String url)
    {
        Start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void SendEmail(String subject, String body, String emails)
    {
        Start(EmailIntent(subject, body, emails.split(",")).setType("message/rfc822"));
    }

    public void SendFacebook(String body)
    {
        Share(body, "com.facebook.katana");
    }

    public void SendTwitter(String body)
    {
        Share(body, "com.twitter.android");
    }

    private Intent EmailIntent(String subject, String body, String[] to)
    {
        return new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, to)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
    }

    private Intent SmsIntent()
    {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    }

    // Aimed at the service's own app when it is installed, else any app that shares text.
    private void Share(String body, String packageName)
    {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, body);
        try
        {
            // getPackageInfo throws NameNotFoundException when the package is absent, so
            // setPackage is reached only when that app is installed.
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            intent.setPackage(packageName);
        }
        catch (NameNotFoundException e)
        {
            // Not installed: the plain share Intent
        }
        Start(intent);
    }

    // Native code calls from its own thread; the Activity is started on the UI thread.
    private void Start(final Intent intent)
    {
        mActivity.runOnUiThread(() -> mActivity.startActivity(intent));
    }
}
