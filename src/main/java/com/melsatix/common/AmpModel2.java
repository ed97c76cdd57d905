/*
 * Enumerates amp model constants, with NONE apart from the five named models.
 */
package com.melsatix.common;

public enum AmpModel2 {
    NONE,
    THR,
    KATANA_MK1,
    KATANA_MK2,
    KATANA_MK3,
    KATANA_GO
}
