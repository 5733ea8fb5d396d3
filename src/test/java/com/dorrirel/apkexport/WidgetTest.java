/*
 * Checks FlowLayout placement and both search bar widgets under Robolectric. flow builds a 100 px
 * FlowLayout with 10 px horizontal and 5 px vertical spacing, so the tests can assert child edges
 * directly. Both search bars go through the shared search helper, and every keyword and hide is
 * logged in the fields searches and hides. JUnit creates a new instance for each test, so those
 * logs start empty every time.
 */
package com.dorrirel.apkexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorrirel.apkexport.widget.FlowLayout;
import com.dorrirel.apkexport.widget.SearchView;

import flowlayout.FlowLayoutParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import searchbar.SearchListener;

/** FlowLayout and the two search bars. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * A plain platform Activity that serves as the Context and as the window host for
     * setContentView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Lays out children of the given widths (20 px high) in a 100 px wide FlowLayout. */
    private FlowLayout flow(boolean fitToWidth, int gravity, int... widths) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.horizontalSpacing, "10px")
                .addAttribute(R.attr.verticalSpacing, "5px")
                .addAttribute(R.attr.fitToWidth, String.valueOf(fitToWidth)).build();
        FlowLayout layout = new FlowLayout(activity, attrs);
        for (int width : widths) {
            AttributeSet childAttrs = Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.layout_width, "wrap_content")
                    .addAttribute(android.R.attr.layout_height, "wrap_content")
                    .addAttribute(R.attr.margin, "3px")
                    .addAttribute(R.attr.gravity, String.valueOf(gravity)).build();
            View child = new View(activity);
            child.setMinimumWidth(width);
            child.setMinimumHeight(20);
            layout.addView(child, layout.generateLayoutParams(childAttrs));
        }
        // A height spec of 0 means UNSPECIFIED with size 0, so the measured height comes from the
        // rows alone, and layout then uses that height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void flowLayoutWrapsRows() {
        // Widths 40, 30, 40: the second child starts at 50 (40 plus 10 spacing). The third would
        // end at 80+10+40=130, past 100, so it wraps to top 25 (a 20 px row plus 5 spacing), and
        // the height is 20+5+20=45.
        FlowLayout layout = flow(false, 0, 40, 30, 40);
        View second = layout.getChildAt(1), third = layout.getChildAt(2);
        assertEquals(50, second.getLeft());
        assertEquals(0, second.getTop());
        assertEquals(3, third.getLeft());
        assertEquals(25, third.getTop());
        assertEquals(45, layout.getMeasuredHeight());

        // With fitToWidth, a 5 px third child stays in the first row at 90; without it, the same
        // child still wraps.
        third = flow(true, 0, 40, 30, 5).getChildAt(2);
        assertEquals(0, third.getTop());
        assertEquals(90, third.getLeft());
        assertEquals(25, flow(false, 0, 40, 30, 5).getChildAt(2).getTop());

        // Gravity 1 right-aligns the wrapped child: its right edge is 97, the 100 px width less
        // its 3 px margin.
        third = flow(false, 1, 40, 30, 40).getChildAt(2);
        assertEquals(25, third.getTop());
        assertEquals(97, third.getRight());
    }

    @Test
    public void flowLayoutCountsPaddingAndTheLastRowAndSkipsGoneChildren() {
        FlowLayout layout = flow(false, 0, 40, 30);
        layout.setPadding(10, 0, 0, 0);
        // The AT_MOST spec yields width 96, under the 100 limit, and the 10 px left padding moves
        // the second child from 50 to 60.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), 0);
        assertEquals(96, layout.getMeasuredWidth());
        layout.layout(0, 0, 96, layout.getMeasuredHeight());
        assertEquals(60, layout.getChildAt(1).getLeft());

        layout = flow(false, 0, 40, 30, 40);
        // A GONE child takes no space, so the third child moves into the second's slot at left 50
        // on the first row.
        layout.getChildAt(1).setVisibility(View.GONE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        assertEquals(50, layout.getChildAt(2).getLeft());
        assertEquals(0, layout.getChildAt(2).getTop());
    }

    private AttributeSet searchAttrs() {
        // The hint must reach the input field, and animationViewMode 1 must appear as the public
        // animationMode field.
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.hint, "搜索应用")
                .addAttribute(R.attr.animationViewMode, "1").build();
    }

    private final List<String> searches = new ArrayList<>();
    private int hides;

    /**
     * Returns true only for a non-empty keyword; every call, empty ones included, is logged in
     * order.
     */
    private final SearchListener listener = new SearchListener() {
        @Override
        public boolean onSearch(CharSequence keyWord) {
            searches.add(keyWord.toString());
            return keyWord.length() > 0;
        }

        @Override
        public void onHide() {
            hides++;
        }
    };

    /** Types, searches from the keyboard, clears, and closes: the steps both search bars share. */
    private void search(View view, EditText input, View clear, View close) {
        activity.setContentView(view);
        // Runs the work the widget posted to the main looper while being attached, before the
        // input is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索应用", input.getHint().toString());
        input.setText("abc");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The search action must close the keyboard that was opened just above.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        clear.performClick();
        // After the clear click, the log holds two abc searches followed by an empty keyword.
        assertEquals(List.of("abc", "abc", ""), searches);
        close.performClick();
        // Closing is delayed: the view stays visible until 400 ms of looper time have passed.
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void searchViewSearchesAndHides() {
        SearchView view = new SearchView(activity, searchAttrs());
        assertEquals(1, view.animationMode);
        view.setSearchAdaptListener(listener);
        view.setLocationSearchIcon(new int[]{90, 20});
        search(view, view.searchEditText, view.clearButton, view.closeButton);
    }

    @Test
    public void searchBarSearchesHidesAndClears() {
        com.dorrirel.widget.SearchBar.SearchView view =
                new com.dorrirel.widget.SearchBar.SearchView(activity, searchAttrs());
        assertEquals(1, view.animationMode);
        view.setSearchAdaptListener(listener);
        view.setLocationSearchIcon(new int[]{90, 20});
        search(view, view.searchInput, view.clearButton, view.closeButton);
        // The close click in search reported exactly one onHide.
        assertEquals(1, hides);

        // With no icon location, hide leaves the view GONE without advancing the looper and counts
        // a second hide.
        view.setLocationSearchIcon(null);
        view.show();
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(2, hides);

        // clearSearch returns false on empty input, and true when it removed text, which also logs
        // an empty search.
        assertFalse(view.clearSearch());
        view.searchInput.setText("x");
        assertTrue(view.clearSearch());
        assertEquals("", searches.get(searches.size() - 1));
        assertFalse(view.clearSearch());
    }
}
