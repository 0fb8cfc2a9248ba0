/*
 * Contract through which a client drives one workout. It chooses the mode and goal, moves the
 * workout through start, pause, resume and stop, reads the elapsed time and condition, saves the
 * data and receives periodic updates. setMode takes a SportType, while getMode returns an int.
 */
package com.talriza.watchbase.service.sportservice;

import com.talriza.watchbase.service.sportservice.bean.SportGoal;
import com.talriza.watchbase.service.sportservice.bean.SportType;

/**
 * 运动服务: what SportsBinder's service offers. Conditions: -1 idle, 1 running, 2 paused,
 * 3 resumed, 4 stopped.
 */
public interface IService {
    void setMode(SportType type);

    int getMode();

    void setGoal(SportGoal goal);

    String getSportTime();

    int getSportCondition();

    SportGoal getGoal();

    void startSport();

    void pauseSport();

    void resumeSport();

    void stopSport();

    void saveData();

    void setDataChangedListener(IDataChangedListener listener);
}
