// Stand-in for AStages' AStageHolder: a snapshot of stages by type (player stages only here).
package com.alessandro.astages.api.holder;

import java.util.Set;

import com.alessandro.astages.api.constant.AStageType;

public final class AStageHolder {
    private final Set<String> stages;

    AStageHolder(Set<String> stages) {
        this.stages = stages;
    }

    public Set<String> getForType(AStageType type) {
        return stages;
    }
}
