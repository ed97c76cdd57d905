package com.melsatix.common;

/**
 * The connected amp model. The constant names are stored in preferences, so they must stay. The
 * family code and model number are the ones the amp gives in its MIDI identity reply.
 */
public enum AmpModel {
    NONE(AmpModel2.NONE, "No amplifier", null, 0, 0),
    KATANA_MK1(AmpModel2.KATANA_MK1, "Katana", "MK1", 0x0001, 1),
    KATANA_50_MK2(AmpModel2.KATANA_MK2, "Katana MkII", "MK2", 0x0002, 1),
    KATANA_ARTIST_MK2(AmpModel2.KATANA_MK2, "Katana Artist MkII", "MK2", 0x0002, 2),
    KATANA_ARTIST_MK2_HEAD(AmpModel2.KATANA_MK2, "Katana Artist Head MkII", "MK2", 0x0002, 3),
    KATANA_GEN3(AmpModel2.KATANA_MK3, "Katana Gen 3", "Gen 3", 0x0003, 1),
    KATANA_ARTIST_MK3(AmpModel2.KATANA_MK3, "Katana Artist Gen 3", "Gen 3", 0x0003, 2),
    KATANA_ARTIST_MK3_HEAD(AmpModel2.KATANA_MK3, "Katana Artist Head Gen 3", "Gen 3", 0x0003, 3),
    KATANA_GO(AmpModel2.KATANA_GO, "Katana Go", "GO", 0x0004, 1),
    KATANA_GO_BASS(AmpModel2.KATANA_GO, "Katana Go (bass)", "GO Bass", 0x0004, 2);

    private final AmpModel2 family;
    private final String displayName;
    private final String label;
    private final int familyCode;
    private final int modelNumber;

    AmpModel(AmpModel2 family, String displayName, String label, int familyCode, int modelNumber) {
        this.family = family;
        this.displayName = displayName;
        this.label = label;
        this.familyCode = familyCode;
        this.modelNumber = modelNumber;
    }

    public AmpModel2 getFamily() {
        return family;
    }

    /** Short family label shown under a patch name; null for NONE. */
    public String getLabel() {
        return label;
    }

    public int getFamilyCode() {
        return familyCode;
    }

    public int getModelNumber() {
        return modelNumber;
    }

    /** The model of an identity reply's family code and model number, NONE when unknown. */
    public static AmpModel fromIdentity(int family, int model) {
        for (AmpModel ampModel : values()) {
            if (ampModel != NONE && ampModel.familyCode == family && ampModel.modelNumber == model)
                return ampModel;
        }
        return NONE;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
