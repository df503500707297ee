/*
 * Maps storage allocation method codes 0, 1 and 2 to space-efficiency kinds; fromInt returns
 * UNKNOWN, which carries -1, for any other code.
 */
package com.ibm.hsg.sra.ct.ds;

enum SpaceEfficientType {

	NORMAL(0), TRACK_SPACE_EFFICIENT(1), EXTENT_SPACE_EFFICIENT(2), UNKNOWN(-1);

	private int niSpaceEfficientType;

	SpaceEfficientType(final int type) {
		niSpaceEfficientType = type;
	}

	public int getSpaceEfficientType() {
		return niSpaceEfficientType;
	}
	
	public static SpaceEfficientType fromInt(final int storageAllocationMethod) {
		switch (storageAllocationMethod) {
		case 0:
			return NORMAL;
		case 1:
			return TRACK_SPACE_EFFICIENT;
		case 2:
			return EXTENT_SPACE_EFFICIENT;
		default: 
			return UNKNOWN;
    }
	}

}
