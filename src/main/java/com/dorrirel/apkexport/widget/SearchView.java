/*
 * A search bar that shows and hides itself with a circular reveal around a given icon position,
 * and passes the typed text to a SearchListener. Callers must set the icon location before
 * showSearch or hideSearch. While the bar is showing, each text edit and each keyboard search
 * action stores the text in keyWord, sets hasInput and calls the listener.
 */
package com.dorrirel.apkexport.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.apkexport.R;

import java.util.Arrays;

import search.RevealAnimatorListener;
import searchbar.SearchListener;

public final class SearchView extends FrameLayout implements
        TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    public final EditText searchEditText;
    public final ImageView closeButton;
    public final ImageView clearButton;
    public SearchListener listener;
    public String keyWord;
    /**
     * Holds the reveal centre as x then y. The x value is also used as the full circle radius, so
     * both show and hide fail if this is null or has fewer than two entries.
     */
    public int[] locationSearchIcon;
    /**
     * Show and hide animation lengths in milliseconds, passed straight to Animator.setDuration.
     */
    public int showDuration = 200;
    public int hideDuration = 300;
    public boolean hasInput;
    public int animationMode;

    public final void hideSearch() {
        // A mode of 0 animates this whole bar; any other mode animates only the first inflated
        // child.
        View view = animationMode == 0 ? this : getChildAt(0);
        // The circle shrinks from radius x to 0. For example, an icon at x=900, y=60 starts with a
        // 900px circle centred there and closes onto that point.
        final Animator animator = ViewAnimationUtils
                .createCircularReveal(view, locationSearchIcon[0],
                        locationSearchIcon[1], locationSearchIcon[0], 0);
        animator.setDuration(hideDuration);
        animator.start();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        animator.addListener(new RevealAnimatorListener(this,1));
    }

    public final void showSearch() {

        System.err.println(Arrays.toString(locationSearchIcon));
        // The view must be visible before the reveal starts, or the growing circle would not be
        // drawn.
        setVisibility(View.VISIBLE);
        View view = animationMode == 0 ? this : getChildAt(0);
        // This is the reverse of hideSearch: the radius grows from 0 to x.
        final Animator animator = ViewAnimationUtils
                .createCircularReveal(view, locationSearchIcon[0],
                        locationSearchIcon[1], 0 ,locationSearchIcon[0]);
        animator.setDuration(showDuration);
        animator.start();

        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // showSoftInput returns false when the keyboard was not shown, for example before the
        // field has a window. Toggling from the window token is the fallback.
        if (!imm.showSoftInput(searchEditText, 0)) {
            imm.toggleSoftInputFromWindow(searchEditText.getWindowToken(),
                    0, 0);
        }
        animator.addListener(new RevealAnimatorListener(this,0));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. Returning false for other actions leaves
        // them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            keyWord = v.getText().toString();
            hasInput = true;
            listener.onSearch(keyWord);
            return true;
        }
        return false;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("TAG", "afterTextChanged: "+s);
        // This runs on every edit, including the clear button emptying the field. The listener
        // then gets an empty Editable, and hasInput still becomes true.
        if (listener != null) {
            keyWord = s.toString();
            hasInput = true;
            listener.onSearch(s);
        }
    }


    public void setLocationSearchIcon(int[] locationSearchIcon) {
        this.locationSearchIcon = locationSearchIcon;
    }

    public void setHint(String hint) {
        searchEditText.setHint(hint);
    }


    public void setSearchAdaptListener(SearchListener listener) {
        this.listener = listener;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setShowDuration(int showDuration) {
        this.showDuration = showDuration;
    }

    public void setHideDuration(int hideDuration) {
        this.hideDuration = hideDuration;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs, 0,0);

        // Fills the parent's width and wraps the height. A parent may replace these params when
        // the view is added.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedValue typedValue=new TypedValue();

        // Resolving with true follows attribute references, so typedValue.data holds the final
        // colour used for the background.
        context.getTheme().resolveAttribute(R.attr.colorPrimaryVariant
                , typedValue, true);
        setBackgroundColor(typedValue.data);
        setFocusable(true);
        setClickable(true);
        // Attaching the layout to this view lets the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, true);
        searchEditText = findViewById(R.id.et_search);
        closeButton = findViewById(R.id.close_search);
        clearButton = findViewById(R.id.clear_text);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);

        final String hint = ta.getString(R.styleable.SearchView_android_hint);
        if (hint != null) {
            setHint(hint);
        }

       // If the XML gives no animationViewMode, the mode defaults to 0, which animates the whole
       // bar.
       setAnimationMode(ta.getInt(R.styleable.SearchView_animationViewMode, 0));
       ta.recycle();
    }
    @Override
    public void onClick(View v) {
        // Clearing the text also fires afterTextChanged, so the listener sees the empty query.
        if (v.equals(clearButton)) {
            searchEditText.getText().clear();
        } else if (v.equals(closeButton)) {
            hideSearch();
        }
    }

    public void setAnimationMode(int mode) {
        this.animationMode = mode;
    }

    public void setAnimationViewMode(int mode) {
        this.animationMode = mode;
    }

}
