package com.solvovio.loader.client;

/**
 * Safety filter profiles: each one lists the content-warning bits whose
 * models stay hidden until the warning is accepted.
 */
public enum SafetyProfile {

    NONE("None", 0, "Shows every model by default, whatever it is marked for."),
    LOW("Low", ContentWarning.SEXUAL.bit,
            "Hides models marked Sexual / suggestive. Shows everything else."),
    MEDIUM("Medium", ContentWarning.SEXUAL.bit | ContentWarning.GORE.bit,
            "Hides models marked Sexual / suggestive or Gore / heavy blood. "
                    + "Shows models marked Triggers / phobias."),
    /**
     * ALL sets the low three bits, the same mask SafetyManager keeps.
     */
    HIGH("High", ContentWarning.ALL,
            "Hides every model that is marked with any content warning.");

    public final String label;

    /** Warning bits this profile hides until the model is shown. */
    public final int hides;
    public final String description;

    SafetyProfile(String label, int hides, String description) {
        this.label = label;
        this.hides = hides;
        this.description = description;
    }

    /** Cycle to the next profile. */
    public SafetyProfile next() {
        SafetyProfile[] all = values();
        // Wraps from HIGH back to NONE; the declaration order is the cycle order.
        return all[(ordinal() + 1) % all.length];
    }

    public static SafetyProfile byName(String name) {
        for (SafetyProfile p : values()) {
            if (p.name().equalsIgnoreCase(name)) return p;
        }
        // Unknown or null names fall back to HIGH, which hides every warned model.
        return HIGH;
    }
}
