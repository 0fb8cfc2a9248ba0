/*
 * Single callback set through IService.setDataChangedListener. Each call pairs one node with its
 * goal flags.
 */
package com.talriza.watchbase.service.sportservice;

import com.talriza.watchbase.service.sportservice.bean.SportNodeInfo;

/**
 * 运动数据回调, every 2 s: the current node and whether the distance, time and calorie goals are
 * reached.
 */
public interface IDataChangedListener {
    void onResult(SportNodeInfo data, boolean[] isDone);
}
