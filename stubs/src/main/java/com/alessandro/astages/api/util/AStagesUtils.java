// Stand-in for AStages' AStagesUtils: stage checks.
package com.alessandro.astages.api.util;

import com.alessandro.astages.api.constant.AStageType;
import com.alessandro.astages.api.holder.AHolder;
import com.alessandro.astages.api.holder.AStageHolder;

public final class AStagesUtils {
    private AStagesUtils() {}

    public static boolean hasStage(AHolder holder, AStageType type, String stage) {
        return hasStage(holder.getStages(), type, stage);
    }

    public static boolean hasStage(AStageHolder holder, AStageType type, String stage) {
        return holder.getForType(type).contains(stage);
    }
}
