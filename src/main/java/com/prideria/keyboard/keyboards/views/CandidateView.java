package com.prideria.keyboard.keyboards.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ime.core.service.EditorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of suggested words, left to right; tapping one hands its index to the keyboard service.
 */
public class CandidateView extends View {
    private static final int COLOR_BACKGROUND = 0xFFECEFF1;
    private static final int COLOR_TEXT = 0xFF212121;
    private static final int COLOR_RECOMMENDED = 0xFF1565C0;
    private static final int COLOR_DIVIDER = 0xFFB0BEC5;
    private final List<CharSequence> suggestions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    // The word drawn as the recommended one, or -1.
    private int recommended = -1;

    public CandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        padding = (int) (10 * getResources().getDisplayMetrics().density);
        setBackgroundColor(COLOR_BACKGROUND);
    }

    /** The word shown at index, or null when there is none. */
    public CharSequence getSuggestion(int index) {
        return index >= 0 && index < suggestions.size() ? suggestions.get(index) : null;
    }

    /**
     * Shows list; the typed word (first entry) is recommended when it is valid, else the first
     * suggestion after it. The editor's own completions recommend none.
     */
    public void setSuggestions(List<CharSequence> list, boolean completions, boolean typedWordValid,
                               boolean haveMinimalSuggestion) {
        suggestions.clear();
        if (list != null) suggestions.addAll(list);
        recommended = completions || !haveMinimalSuggestion ? -1 : typedWordValid ? 0 : 1;
        invalidate();
    }

    private float wordWidth(int index) {
        return paint.measureText(suggestions.get(index).toString()) + 2 * padding;
    }

    /** Index of the word at x, or -1 right of the last one. */
    private int wordAt(float x) {
        float right = 0;
        for (int i = 0; i < suggestions.size(); i++) {
            right += wordWidth(i);
            if (x < right) return i;
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getFontSpacing() + 2 * padding);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = 0;
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < suggestions.size(); i++) {
            float width = wordWidth(i);
            paint.setColor(i == recommended ? COLOR_RECOMMENDED : COLOR_TEXT);
            paint.setFakeBoldText(i == recommended);
            canvas.drawText(suggestions.get(i).toString(), x + padding, baseline, paint);
            x += width;
            paint.setColor(COLOR_DIVIDER);
            canvas.drawLine(x, padding, x, getHeight() - padding, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_UP) {
            int index = wordAt(me.getX());
            if (index >= 0) ((EditorWrapper) getContext()).pickSuggestion(index);
        }
        return true;
    }
}
