// Stand-in for AStages' AStageType: whose stages a check reads.
package com.alessandro.astages.api.constant;

public enum AStageType {
    PLAYER
}
