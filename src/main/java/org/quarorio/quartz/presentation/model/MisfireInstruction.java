/*
 * Lists misfire instructions, each carrying a short display label, and maps integers back to them
 * by declaration position.
 */
package org.quarorio.quartz.presentation.model;

public enum MisfireInstruction {
	MISFIRE_INSTRUCTION_SMART_POLICY                              ("SMART_POLICY"),
    MISFIRE_INSTRUCTION_FIRE_NOW                                  ("FIRE_NOW"),
    MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_EXISTING_REPEAT_COUNT ("RESCHEDULE_NOW_WITH_EXISTING_REPEAT_COUNT"),
    MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_REMAINING_REPEAT_COUNT("RESCHEDULE_NOW_WITH_REMAINING_REPEAT_COUNT"),
    MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT      ("RESCHEDULE_NEXT_WITH_REMAINING_COUNT"),
    MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_EXISTING_COUNT       ("RESCHEDULE_NEXT_WITH_EXISTING_COUNT");
	
	private final String value;
	
	private MisfireInstruction(String value) {
		this.value = value;
	}
	
    /**
     * Matches the integer against each constant's ordinal, so declaration order defines the
     * mapping: 1 yields FIRE_NOW, while -1 or 6 fall back to SMART_POLICY.
     */
    public static MisfireInstruction fromInt(int instruction) {
    	for(MisfireInstruction mi : values()) {
    		if(mi.ordinal() == instruction) return mi;
    	}
    	return MISFIRE_INSTRUCTION_SMART_POLICY;
    }
    
	/**
	 * Returns the label without the MISFIRE_INSTRUCTION_ prefix.
	 */
	public String toString() { return value; }
}
