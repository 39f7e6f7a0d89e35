package com.ixnovik.Domain.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;

/**
 * Базовый класс, создающий View со спиннером и полупрозрачным фоновым слоем. Автоматически добавляет и удаляет себя
 * из находящегося в поле parent ViewGroup при включении и выключении флага, отвечающего за отключение interface.
 */
public class ViewGroupLoading extends RelativeLayout{
    ViewGroup parent;
    ProgressBar pb;
    public ViewGroupLoading(ViewGroup parent){
        super(parent.getContext());
        this.parent = parent;
        setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
        // Alpha 150 of 255 gives about 59% black over parent.
        setBackgroundColor(Color.argb(150,0,0,0));
        pb = new ProgressBar(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        pb.setLayoutParams(lp);
        addView(pb);
    }
    /**
     * Consumes every touch, so nothing under the overlay receives it while shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Disable swipe


        return true;
    }


    /**
     * Возвращает является ли включеным режим, при котором пользователь не может видеть parent
     * @return Возвращает является ли включеным режим, при котором пользователь не может видеть parent
     */
    public boolean getLoadingEnabled() {
        // Reads shown state from attachment; any parent counts, not only the stored one.
        return getParent() != null;
    }
    /**
     * Устанавливает включен ли режим, при котором пользователь не может видеть parent.
     * @param loadingEnabled Включен ли режим
     */
    public void setLoadingEnabled(boolean loadingEnabled) {
        // Adds or removes only on change, so repeated calls never add the view twice.
        if(loadingEnabled!=getLoadingEnabled()){
            if(loadingEnabled)
                parent.addView(this);
            else
                parent.removeView(this);
        }
    }
}
