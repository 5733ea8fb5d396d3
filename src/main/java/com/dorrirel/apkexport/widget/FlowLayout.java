/*
 * Lays children out left to right in rows, starting a new row when the next child would pass the
 * width inside the padding. onMeasure sizes each visible child unconstrained, decides the row
 * breaks and stores them in lines along with availableWidth. onLayout replays those rows, so it
 * depends on a measure pass having run first. With fitToWidth, a child that fits once the spacing
 * before it is dropped and wrapMargin is added stays on its row and is laid out flush with the
 * right edge. Each child's FlowLayoutParams supply its margin and gravity.
 */
package com.dorrirel.apkexport.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dorrirel.apkexport.R;

import flowlayout.FlowLayoutParams;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {
    /**
     * Width inside the horizontal padding; set in onMeasure and read in onLayout.
     */
    public int availableWidth;

    /**
     * Pixels of slack: fitToWidth adds it when retesting a child, and onLayout adds it to each
     * child's right edge before comparing with availableWidth.
     */
    public final int wrapMargin = 4;

    // per line: {index of the first child of the next line (-1 for the last line), line height}
    public final ArrayList<int[]> lines = new ArrayList<>();

    /**
     * Pixels between neighbours in a row; XML values arrive already in pixels, while the setters
     * convert from dp.
     */
    public int horizontalSpacing;

    public int verticalSpacing;

    public final boolean fitToWidth;

    // 增加两个属性horizontalSpacing和verticalSpacing
    public void setHorizontalSpacing(float horizontalSpacing) {
        // Converts dp with the system display metrics; nothing here requests a new layout, so the
        // value applies from the next measure pass.
        this.horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalSpacing, Resources.getSystem().getDisplayMetrics());
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalSpacing, Resources.getSystem().getDisplayMetrics());
    }

    public FlowLayout(Context context, AttributeSet mAttrs) {
        super(context, mAttrs, 0, 0);
        //1. get self attributes
        TypedArray typedArray = context.obtainStyledAttributes(mAttrs, R.styleable.FlowLayout);

        // Missing attributes give 10 px horizontally and 0 vertically; the cast truncates
        // fractions.
        this.horizontalSpacing = (int) typedArray.getDimension(R.styleable.FlowLayout_horizontalSpacing, 10.0f);

        this.verticalSpacing =(int) typedArray.getDimension(R.styleable.FlowLayout_verticalSpacing, 0.0f);

        this.fitToWidth = typedArray.getBoolean(R.styleable.FlowLayout_fitToWidth, false);

        typedArray.recycle();
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Both passes cast each visible child's params to FlowLayoutParams, so children added in
        // code need them too.
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override //View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //1. super.measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt on every measure so onLayout never sees rows from an earlier pass.
        lines.clear();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();

        //2. wrap the children
        int measureWidth = 0;
        int measureHeight = paddingTop + paddingBottom;
        availableWidth = widthSize - paddingLeft - paddingRight;

        int currentLineWidth = 0;
        int currentLineHeight = 0;

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                LayoutParams params = child.getLayoutParams();
                FlowLayoutParams layoutParams = (FlowLayoutParams) params;
                // A spec of 0 is UNSPECIFIED with size 0, so each child reports its preferred
                // size.
                child.measure(0, 0);

                // With availableWidth 300, horizontalSpacing 10, margin 0 and three 100 px
                // children, needWidth is 100, then 210, then 320; the third exceeds 300, so it
                // starts row two and lines gets {2, rowHeight}.
                int needWidth = currentLineWidth + child.getMeasuredWidth() + layoutParams.margin;
                if (i > 0) {
                    needWidth += horizontalSpacing;
                }

                if (needWidth > availableWidth) {
                    if (!fitToWidth) {
                        measureWidth = Math.max(measureWidth, currentLineWidth);
                        measureHeight += currentLineHeight + verticalSpacing;

                        // The wrapping child starts the new row alone, counted without its margin.
                        lines.add(new int[]{i, currentLineHeight});

                        currentLineHeight = child.getMeasuredHeight();
                        currentLineWidth = child.getMeasuredWidth();
                    } else {
                        // With availableWidth 300 and spacing 10, a needWidth of 305 gives 299 and
                        // the child stays; 320 gives 314 and it wraps.
                        int realNeedWidth = needWidth - horizontalSpacing + wrapMargin;
                        if (realNeedWidth <= availableWidth) {
                            // Marking the row full makes the next child wrap.
                            currentLineWidth = availableWidth;
                            measureWidth = currentLineWidth;
                            currentLineHeight = Math.max(child.getMeasuredHeight(), currentLineHeight);
                        } else {
                            measureWidth = Math.max(measureWidth, currentLineWidth);
                            measureHeight += currentLineHeight + verticalSpacing;

                            lines.add(new int[]{i, currentLineHeight});

                            currentLineHeight = child.getMeasuredHeight();
                            currentLineWidth = child.getMeasuredWidth();
                        }
                    }
                } else {
                    currentLineHeight = Math.max(child.getMeasuredHeight(), currentLineHeight);
                    currentLineWidth = needWidth;
                }
            }

            // The last index closes the final row even when that child is hidden, and its -1
            // marker never matches a child index. With no children, lines stays empty and the
            // width stays 0.
            if (i == childCount - 1) {
                measureWidth = Math.max(measureWidth, currentLineWidth) + paddingLeft + paddingRight;
                measureHeight += currentLineHeight;
                lines.add(new int[]{-1, currentLineHeight});
            }
        }

        var widthMode = MeasureSpec.getMode(widthMeasureSpec);
        var heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Exact specs win; in other modes the content size is reported as computed, even beyond
        // the spec's size.
        if (widthMode == MeasureSpec.EXACTLY) {
            measureWidth = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            measureHeight = heightSize;
        } else {
            heightSize = measureHeight;
        }

        setMeasuredDimension(measureWidth, heightSize);
    }

    @Override //View
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();

        int childCount = this.getChildCount();
        // no children were measured, so there are no lines to lay out
        if (this.lines.isEmpty()) {
            return;
        }
        // currentLine holds the next break index to reach and the height of the row being filled.
        int[] currentLine = this.lines.get(0);
        int lineIndex = 0;
        int posX = paddingLeft;
        int posY = paddingTop;

        for (int i = 0; i < childCount; ++i) {
            int breakIndex = currentLine[0];
            // Reaching a break moves to the next row's left edge, below the finished row; the
            // bounds check keeps the lookup inside lines.
            if (breakIndex == i) {
                posX = paddingLeft;
                posY += currentLine[1] + this.verticalSpacing;
                ++lineIndex;

                if (lineIndex <= lines.size() - 1) {
                    currentLine = this.lines.get(lineIndex);
                }
            }

            View child = this.getChildAt(i);
            // Children that measure skipped take no place in a row.
            if (child.getVisibility() != View.VISIBLE) continue;

            ViewGroup.LayoutParams params = child.getLayoutParams();
            FlowLayoutParams layoutParams = (FlowLayoutParams) params;
            // gravity 1 right-aligns a child only when it starts a row after the first.
            boolean alignRight = layoutParams.gravity == 1;
            int iTop = posY;
            int iBot = posY + child.getMeasuredHeight();
            int margin = layoutParams.margin;
            if (alignRight && breakIndex == i) {
                if (child.getVisibility() == View.VISIBLE) {
                    int rightEdge = this.getMeasuredWidth() - this.getPaddingRight() - margin;
                    child.layout(rightEdge - child.getMeasuredWidth(), iTop, rightEdge, iBot);
                }
            } else {
                // A child that overflows by this test, such as one kept on its row by fitToWidth,
                // is drawn flush with the right padding, and posX returns to the left padding.
                int childRight = posX + child.getMeasuredWidth() + wrapMargin;
                if (childRight > paddingLeft + availableWidth) {
                    int measureRight = getMeasuredWidth() - getPaddingRight();
                    child.layout(measureRight - child.getMeasuredWidth(), iTop, measureRight, iBot);
                    posX = paddingLeft;
                } else {
                    // The margin shifts only a child that starts a row, though onMeasure counted
                    // it for every child.
                    if (breakIndex == i) {
                        posX += margin;
                    }

                    child.layout(posX, iTop, posX + child.getMeasuredWidth(), iBot);
                    posX += child.getMeasuredWidth() + horizontalSpacing;
                }
            }
        }

    }
}
