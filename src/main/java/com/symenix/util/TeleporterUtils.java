package com.symenix.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.quest.LomMap;
import com.symenix.entity.quest.Teleporter;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 传送点辅助类。
 */
public class TeleporterUtils
{
    /**
     * Key1：来源图id <br>
     * Key2：去向图id <br>
     * Value：对应传送点
     */
    private static final Map<Integer, Map<Integer, Teleporter>> DATA = Maps.newHashMap();

    /**
     * 初始化。
     */
    public static void init() throws LomServerCommunicateException
    {
        // Cleared before the fetch, so if QuestUtils.teleporters() throws, DATA is left empty.
        DATA.clear();
        List<Teleporter> teleporters;
        teleporters = QuestUtils.teleporters();

        // getTo() is resolved through this id index, so the links below always point at instances
        // from the same list.
        Map<Integer, Teleporter> teleporterDatas = Maps.newHashMap();
        for (Teleporter teleporter : teleporters)
        {
            teleporterDatas.put(teleporter.getId(), teleporter);
            LomMap lomMap = teleporter.getMap();
            if (!DATA.containsKey(lomMap.getId()))
            {
                Map<Integer, Teleporter> fromMapDatas = Maps.newHashMap();
                DATA.put(lomMap.getId(), fromMapDatas);
            }
        }
        // Reverse link: key is a teleporter, value is the teleporter whose getTo() arrives at it.
        Map<Teleporter, Teleporter> teleporterTransferDatas = Maps.newHashMap();
        for (Teleporter teleporter : teleporters)
        {
            Teleporter to = teleporter.getTo();
            Teleporter realTo = teleporterDatas.get(to.getId());
            teleporterTransferDatas.put(realTo, teleporter);
        }
        // Only the first other teleporter found on the same map is kept, so each teleporter has at
        // most one brother.
        Map<Teleporter, Teleporter> teleporterBrotherDatas = Maps.newHashMap();
        for (Teleporter teleporter : teleporters)
        {
            LomMap lomMap = teleporter.getMap();
            for (Teleporter teleporterBrother : teleporters)
            {
                LomMap lomMapCheck = teleporterBrother.getMap();
                if (teleporter != teleporterBrother && lomMap.getId() == lomMapCheck.getId())
                {
                    teleporterBrotherDatas.put(teleporter, teleporterBrother);
                    break;
                }
            }
        }

        // Walk backwards from each teleporter: the teleporter arriving at it, then that map's
        // brother, then the one arriving there, and so on. Each step is stored under this
        // teleporter's map id, keyed by the step's own map id. The walk stops when no brother or
        // no incoming link exists, or when it comes back to a teleporter it already took (maps
        // joined in a ring). Later teleporters on the same map overwrite earlier entries.
        for (Teleporter teleporter : teleporters)
        {
            LomMap lomMap = teleporter.getMap();
            Map<Integer, Teleporter> fromMapDatas = DATA.get(lomMap.getId());
            Teleporter teleporterTemp = teleporter;// 备份第一个传送点
            Teleporter tline = teleporterTransferDatas.get(teleporterTemp);// 一条线
            Set<Teleporter> taken = Sets.newHashSet();
            while (tline != null && taken.add(tline))
            {
                fromMapDatas.put(tline.getMap().getId(), tline);
                teleporterTemp = teleporterBrotherDatas.get(tline);
                tline = teleporterTransferDatas.get(teleporterTemp);
            }
        }

    }

    /**
     * 获得toMap对应的fromMap的传送点。
     * 
     * @param toMap
     * @param fromMap
     * @return 如果传送点不存在，返回null。
     */
    public static Teleporter getMapTeleporter(LomMap toMap, LomMap fromMap)
    {
        // Null when the first map has no recorded walk, or the walk never reached the second map.
        Map<Integer, Teleporter> fromMapDatas = DATA.get(toMap.getId());
        return fromMapDatas != null ? fromMapDatas.get(fromMap.getId()) : null;
    }
}
