package com.talrevio.radiorelax;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {

    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();

    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void startShowsTabsAndTopChartFromServer() throws Exception {
        AppRunner runner = new AppRunner();
        XMultiRadioMainActivity main = runner.launch();
        List<String> out = new ArrayList<>();
        texts(main.getWindow().getDecorView(), out);
        System.out.println("TEXTS " + out);
        assertTrue(out.contains("Top chart"));
    }
}
