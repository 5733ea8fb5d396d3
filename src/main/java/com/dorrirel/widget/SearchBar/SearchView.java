/*
 * Full-width search bar that inflates its input, clear and close views, reports each text change
 * and each search key press to a SearchListener, and shows or hides itself. When a reveal location
 * has been set, show and hide run a circular reveal centred there on this view or on its first
 * child, depending on animationMode, and open or close the soft keyboard. Without a reveal
 * location, hide just sets GONE and notifies the listener. keyWord and hasSearchResult record the
 * last search so clearSearch can reset the listener.
 */
package com.dorrirel.widget.SearchBar;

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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.apkexport.R;

import searchbar.SearchAnimatorListener;
import searchbar.SearchListener;

public final class SearchView extends FrameLayout implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    public final EditText searchInput;
    public final ImageView closeButton;
    public final ImageView clearButton;

    /**
     * 0 animates this whole view; any other value animates only the first child.
     */
    public int animationMode;

    public int showDuration = 200;

    public int hideDuration = 300;

    /**
     * Reveal centre {x, y} relative to the animated view, stored by reference; null turns the
     * animations off.
     */
    public int[] revealLocation;

    public SearchListener searchListener;

    public String keyWord;

    /**
     * Result of the last onSearch call; clearSearch uses it to decide whether to send an empty
     * query.
     */
    public boolean hasSearchResult;

    public SearchView(Context context, AttributeSet mAttrs) {
        super(context, mAttrs, 0, 0);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        this.setLayoutParams(params);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimaryVariant and uses its raw data as the background colour.
        context.getTheme().resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        int primaryColor = typedValue.data;
        this.setBackgroundColor(primaryColor);

        // Being clickable makes this view consume touches so they do not reach views underneath.
        this.setFocusable(true);
        this.setClickable(true);
        //2. add the child
        LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, true);

        this.searchInput = findViewById(R.id.et_search);
        this.closeButton = findViewById(R.id.close_search);
        this.clearButton = findViewById(R.id.clear_text);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);

        //set on click
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        //3. set the extended properties
        TypedArray typedArray = context.obtainStyledAttributes(mAttrs, R.styleable.SearchView);
        final String hint = typedArray.getString(R.styleable.SearchView_android_hint);
        if (hint != null) {
            this.setHint(hint);
        }

        // The default of 0 animates the whole view.
        int animationMode = typedArray.getInt(R.styleable.SearchView_animationViewMode, 0);
        this.setAnimationMode(animationMode);
        typedArray.recycle();
    }

    public void hide() {
        if (revealLocation != null) {
            View childView;
            if (animationMode == 0) {
                childView = this;
            } else {
                childView = getChildAt(0);
            }

            var cx = revealLocation[0];
            var cy = revealLocation[1];

            //note:  Animator hide
            Animator animator = ViewAnimationUtils.createCircularReveal(childView, cx, cy, cx, 0);
            animator.setDuration(hideDuration);
            animator.start();

            InputMethodManager imm = (InputMethodManager) this
                    .getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            animator.addListener(new SearchAnimatorListener(this, 1));
        } else {
            // Without a reveal location the view disappears at once and onHide is called directly.
            this.setVisibility(View.GONE);
            if (searchListener != null) {
                searchListener.onHide();
            }
        }
    }


    public void show() {
        // Visibility is set before the reveal so the animation is drawn; without a reveal location
        // no focus or keyboard request happens.
        this.setVisibility(View.VISIBLE);

        if (revealLocation != null) {
            View childView;
            if (animationMode == 0) {
                childView = this;
            } else {
                childView = getChildAt(0);
            }

            var cx = revealLocation[0];
            var cy = revealLocation[1];

            //note: Animator show
            Animator mShowAnim = ViewAnimationUtils.createCircularReveal(childView, cx, cy, 0, cx);
            mShowAnim.setDuration(showDuration);
            mShowAnim.start();

            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) this
                    .getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean showIsSucc = imm.showSoftInput(searchInput, 0);
            // When showSoftInput reports that the request was not accepted, toggling from the
            // input's window token is the fallback.
            if (!showIsSucc) {
                imm.toggleSoftInputFromWindow(searchInput.getWindowToken(), 0, 0);
            }

            mShowAnim.addListener(new SearchAnimatorListener(this, 0));
        }
    }

    public void setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
    }


    /**
     * Same effect as setAnimationMode; both write animationMode.
     */
    public void setAnimationViewMode(int animationMode) {
        this.animationMode = animationMode;
    }


    public void setHideDuration(int hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setHint(String hint) {
        this.searchInput.setHint(hint);
    }

    public void setLocationSearchIcon(int[] location) {
        this.revealLocation = location;
    }

    public void setSearchAdaptListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setShowDuration(int showDuration) {
        this.showDuration = showDuration;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable s) {
        Log.d("TAG", "afterTextChanged: " + s);
        // Runs after every edit, including clearing by the clear button, so the listener searches
        // as the user types; without a listener neither keyWord nor hasSearchResult changes.
        if (searchListener != null) {
            this.keyWord = s.toString();
            hasSearchResult = searchListener.onSearch(s);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled, and only with a listener; returning false
        // lets the editor apply its default handling to other actions.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
            //搜索，关闭输入法管理器
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            this.keyWord = v.getText().toString();

            //回调onSearch与处理，获取结果
            this.hasSearchResult = searchListener.onSearch(this.keyWord);

            return true;
        }
        return false;
    }

    public boolean clearSearch() {
        // Sends an empty query only if the last search reported results, then returns true;
        // otherwise nothing is sent and false is returned.
        if (this.hasSearchResult) {
            this.searchListener.onSearch("");
            this.hasSearchResult = false;
            return true;
        }

        return false;
    }


    public String getKeyWord() {
        return this.keyWord;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.clearButton)) {
            // Clearing the text fires afterTextChanged with an empty string, which also goes to
            // the listener.
            searchInput.getText().clear();
        } else if (v.equals(this.closeButton)) {
            this.hide();
        }
    }
}
