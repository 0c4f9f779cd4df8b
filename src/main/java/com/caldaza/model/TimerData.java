package com.caldaza.model;

import android.content.Context;

import com.caldaza.utils.FloatButtonTimerHelper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The events' timers, as the start-up response brings them and as they are saved.
 */
public class TimerData {
    @SerializedName("timers")
    private ArrayList<TimerObject> listTimerObject = new ArrayList<>();

    public ArrayList<TimerObject> getListTimerObject() {
        return listTimerObject;
    }

    /**
     * Drops the timer from the given list and saves the rest as the timer data.
     */
    public void removeData(Context context, TimerObject timerObject, ArrayList<TimerObject> list) {
        for (int i = 0; i < list.size(); i++) {
            TimerObject item = list.get(i);
            if (item.getId() == timerObject.getId() && item.getStartTime() == timerObject.getStartTime()
                    && item.getEndTime() == timerObject.getEndTime()) {
                list.remove(i);
                break;
            }
        }
        listTimerObject = list;
        FloatButtonTimerHelper.saveFloatButtonTimerData(context, this);
    }
}
