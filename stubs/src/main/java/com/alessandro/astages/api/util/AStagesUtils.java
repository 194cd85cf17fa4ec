// Stand-in for AStages' AStagesUtils: stage checks.
package com.alessandro.astages.api.util;

import java.util.Collection;

import com.alessandro.astages.api.constant.AStageType;
import com.alessandro.astages.api.holder.AHolder;

public final class AStagesUtils {
    private AStagesUtils() {}

    public static boolean hasStage(AHolder holder, AStageType type, String stage) {
        return hasStage(holder.getStages(), type, stage);
    }

    public static boolean hasStage(Collection<String> stages, AStageType type, String stage) {
        return stages.contains(stage);
    }
}
