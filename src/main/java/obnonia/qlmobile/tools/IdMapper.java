/*
 * Translates one set of integer ids into another through a fixed table; any id not in the table
 * maps to 0.
 */
package obnonia.qlmobile.tools;

public class IdMapper{

	
	/**
	 * Some ids map to themselves (6 and 7), and the lookup is one-way: for instance 15 maps to 4
	 * while 3 maps to 16.
	 */
	public static int mapId(int srcId){
		
		int dstId = 0;
		switch (srcId) {
		case 1:
			dstId = 15;
			break;
		case 2:
			dstId = 24;
			break;
		case 3:
			dstId = 16;
			break;
		case 4:
			dstId = 17;
			break;
		case 5:
			dstId = 3;
			break;
		case 6:
			dstId = 6;
			break;
		case 7:
			dstId = 7;
			break;
		case 8:
			dstId = 45;
			break;
		case 17:
			dstId = 2;
			break;
		case 23:
			dstId = 1;
			break;
		case 15:
			dstId = 4;
			break;
		case 16:
			dstId = 5;
			break;
		case 10:
			dstId = 35;
			break;
		case 14:
			dstId = 19;
			break;
		case 18:
			dstId = 28;
			break;
		case 24:
			dstId = 18;
			break;
		case 25:
			dstId = 21;
			break;
		case 26:
			dstId = 22;
			break;
		case 40:
			dstId = 20;
			break;
		case 46:
			dstId = 27;
			break;
		case 73:
			dstId = 31;
			break;
		case 60:
			dstId = 30;
			break;
		case 61:
			dstId = 32;
			break;
		case 62:
			dstId = 33;
			break;
		// The 100+n cases cover 101 to 107 and map them to 8 through 14 in order.
		case 100+1:
			dstId = 8;
			break;
		case 100+2:
			dstId = 9;
			break;
		case 100+3:
			dstId = 10;
			break;
		case 100+4:
			dstId = 11;
			break;
		case 100+5:
			dstId = 12;
			break;
		case 100+6:
			dstId = 13;
			break;
		case 100+7:
			dstId = 14;
			break;
		case 84:
			dstId  = 25;
			break;
		case 85:
			dstId  = 26;
			break;
		case 72:
			dstId = 29;
			break;
		case 75:
			dstId = 34;
			break;
		// Three source ids share one target, so 23 cannot be mapped back to a single source.
		case 43:
		case 42:
		case 44:
			dstId = 23;
			break;
		}

		
		return dstId;
	
	}

}
