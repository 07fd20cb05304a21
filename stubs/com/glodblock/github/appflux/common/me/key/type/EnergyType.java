// Stand-in for AppFlux's energy types.
package com.glodblock.github.appflux.common.me.key.type;

public enum EnergyType {
    FE, GTEU
}
