/*
 * Shows a fixed right-to-left terms text in a WebView. onCreate wraps the serviceContract fragment
 * in a full HTML page that embeds a bundled font, then loads it into the layout's WebView. The up
 * button in the action bar goes back to the previous screen. The window's layout direction is set
 * to right-to-left before the content view is set. A separate method reports connectivity from the
 * exit status of a single ping.
 */
package com.android.app.tikenik;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class ServiceContract extends AppCompatActivity {

    WebView webView;
    /**
     * Each bullet sits in its own div with direction:rtl, so the Persian lines flow right to left
     * inside the WebView whatever the window's direction. The campaign bullet holds two numbered
     * sub-items in one div. HTML collapses the \n characters into whitespace, so the visible
     * breaks come from the div blocks.
     */
    String serviceContract = "<div  style=\"direction:rtl\">•	همیار از طریق وب سایت http://www.hamyar.example و همچنین اپلیکیشن های موبایل اندروید و IOS در دسترس کاربران قرار دارد." + "\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	خدمات و محصولات کسب وکارها در قالب پیشنهاد در مدت محدودی از طریق بستر همیار ارائه می گردند. همچنین کمپین ها و NGOهای مرتبط با هر پیشنهاد نیز قابل مشاهده می باشند.\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	کاربران می توانند پس از ثبت نام، پیشنهادات دلخواه خود و کمپین دلخواه را انتخاب نمایند و خرید خود را به صورت آنلاین انجام دهند. به تعداد خرید انجام شده، به مشتری کد نیک تعلق می گیرد. \n"
            + "</div>" +
            "<div  style=\"direction:rtl\">•	مشتریان در زمان مقرر شده در شرایط پیشنهاد، به کسب وکار مربوطه مراجعه می نمایند و با ارائه پرینت کد نیک به کسب وکار، از خدمات مربوطه بهره مند می شوند.\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	برای اعلام حضور و درج نظرات و امتیازدهی به کسب وکار مربوطه، مشتریان می\u00acتوانند از طریق اپلیکیشن های موبایل در زمان مراجعه حضوری همیار بزنند و یا به اصطلاح Check-in نمایند.\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	برخی از خدمات کسب وکارها در همیار با تخفیف ارائه می شوند که در صورت انتخاب مشتری امکان صرف نظر از تخفیف و در نتیجه کمک بیشتر به خیریه ها وجود دارد.\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	در بستر همیار دو نوع کمپین وجود دارد که عبارتند از:\n" +
            "1-	کمپین های محدود: کمپین هایی با مدت زمان مشخص برای انجام یک پروژه و اقدام خاص. مثال: کمپین تهیه لوازم التحریر برای دانش آموزان نیازمند\n" + "2-	کمپین های نامحدود: محدودیت زمانی برای حمایت از این نوع کمپین وجود ندارد. مثال: حمایت از بیماران سرطانی" + "\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	علاوه بر مدل شرح داده شده، در همیار امکان حمایت مالی مستقیم از کمپین ها و خیریه ها(دونیشن) نیز وجود دارد.\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	همیار صرفا با موسسه ها و خیریه ها و  NGOهای رسمی با شماره ثبت مشخص همکاری می کند. همچنین تا حد امکان سعی می شود سوابق موسسه و نتایج حاصل از اجرای کمپین ها اطلاع رسانی گردد. با این وجود همیار مسئولیت فعالیت های اشخاص و سازمان های مربوطه را بر عهده نمی گیرد.\n" + "</div>" +
            "<div  style=\"direction:rtl\">•	همیار صرفا با  کسب وکارهای دارای مجوز همکاری می نماید و کارشناس مربوطه قبل از قرارداد در محل کسب وکار حاضر می گردد.\n" + "</div>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so the window is laid out right to left, including the
        // action bar.
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default up arrow with the app's back drawable. Taps on it arrive in
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        setContentView(R.layout.service_contract);
        webView = (WebView) findViewById(R.id.webviewServiceContract);
        String html = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>"
                + serviceContract
                + "</body></html>";
        // The UTF-8 encoding keeps the Persian characters intact when the string is handed to the
        // WebView.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up button included, is handled as back. Returning true marks the
        // item as consumed.
        onBackPressed();
        return true;
    }

    /**
     * JELLY_BEAN_MR1 is API 17, where View.setLayoutDirection was added. Older devices keep the
     * default left-to-right layout.
     */
    private void forceRTLIfSupported() {
        // Check the current system's Android API version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Set LayoutDirection to RTL only on versions that support it.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    // Blocks until a single ping to a public host completes.
    public boolean isConnected() throws InterruptedException, IOException
    {
        // Sends one ping packet. An exit status of 0 means a reply came back. Any nonzero status,
        // such as from an unreachable host or no network, yields false. If the process cannot be
        // started, IOException is thrown.
        String command = "ping -c 1 google.com";
        return Runtime.getRuntime().exec(command).waitFor() == 0;
    }

}
