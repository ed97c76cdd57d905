/*
 * Holds fixed lookup data with no logic of its own: int constants that serve as positions, and int
 * arrays of attribute ids that those positions index into. A caller pairs one array with one of
 * the position constants and reads the element at that slot. That means a constant has meaning
 * only against its own array and must stay below that array's length. All members are static and
 * are set once by the static initializer, so there is no call order to keep. Inserting or removing
 * an array entry moves every later slot, which makes any constant pointing past that entry read a
 * different id.
 */
package app.resources;

/**
 * Styleable attribute sets (arrays of attribute ids) and the indices into them.
 */
public abstract class ResourceIds {

	/**
	 * Each RES_ constant is a static final int with a literal value, so the compiler copies the
	 * number into every class that uses it. After changing one, recompile all users, or they keep
	 * reading the old slot. Nothing in this class ties a constant to a particular array, so the
	 * pairing exists only in the calling code. A value such as 12 is a valid index only for an
	 * array with at least 13 entries. A larger index throws ArrayIndexOutOfBoundsException when
	 * the element is read.
	 */
	public final static int RES_A0 = 12;
	public final static int RES_A2 = 5;
	public final static int RES_A3 = 1;
	public final static int RES_A4 = 4;
	/**
	 * Repeated values are expected: RES_A4 and RES_A5 are both 4, and RES_B4 and RES_B5 are both
	 * 5. Each constant counts slots in its own array rather than in a shared numbering. Two
	 * constants with the same value are therefore interchangeable only when they index the same
	 * array.
	 */
	public final static int RES_A5 = 4;
	public final static int RES_A6 = 0;
	/**
	 * RES_A7 is 52, so the array it is used with needs at least 53 entries. Only the longer sets
	 * below, such as ARR_E or ARR_z6, reach that length. A short set like ARR_b would throw on
	 * this index.
	 */
	public final static int RES_A7 = 52;
	public final static int RES_B0 = 13;
	public final static int RES_B1 = 0;
	public final static int RES_B2 = 6;
	public final static int RES_B3 = 2;
	public final static int RES_B4 = 5;
	public final static int RES_B5 = 5;
	public final static int RES_B6 = 1;
	public final static int RES_B7 = 53;
	public final static int RES_C0 = 14;
	public final static int RES_C1 = 1;
	public final static int RES_C3 = 3;
	public final static int RES_C4 = 6;
	public final static int RES_C5 = 6;
	public final static int RES_C6 = 2;
	public final static int RES_C7 = 54;
	public final static int RES_D0 = 15;
	public final static int RES_D2 = 0;
	public final static int RES_D3 = 4;
	public final static int RES_D4 = 7;
	public final static int RES_D5 = 7;
	public final static int RES_D6 = 3;
	public final static int RES_D7 = 55;
	public final static int RES_E0 = 16;
	public final static int RES_E1 = 0;
	public final static int RES_E2 = 1;
	public final static int RES_E3 = 6;
	public final static int RES_E4 = 8;
	public final static int RES_E5 = 8;
	public final static int RES_E6 = 4;
	public final static int RES_E7 = 56;
	public final static int RES_F0 = 17;
	public final static int RES_F1 = 1;
	public final static int RES_F2 = 2;
	public final static int RES_F3 = 7;
	public final static int RES_F4 = 9;
	public final static int RES_F5 = 9;
	public final static int RES_F6 = 5;
	public final static int RES_F7 = 57;
	public final static int RES_G0 = 18;
	public final static int RES_G1 = 2;
	public final static int RES_G2 = 3;
	public final static int RES_G3 = 8;
	public final static int RES_G4 = 10;
	public final static int RES_G6 = 6;
	public final static int RES_G7 = 58;
	public final static int RES_H0 = 19;
	public final static int RES_H1 = 3;
	public final static int RES_H2 = 4;
	public final static int RES_H3 = 9;
	public final static int RES_H4 = 11;
	public final static int RES_H6 = 7;
	public final static int RES_H7 = 59;
	public final static int RES_I0 = 20;
	public final static int RES_I1 = 4;
	public final static int RES_I2 = 5;
	public final static int RES_I3 = 10;
	public final static int RES_I4 = 12;
	public final static int RES_I5 = 2;
	public final static int RES_I6 = 8;
	public final static int RES_I7 = 60;
	public final static int RES_J0 = 21;
	public final static int RES_J1 = 5;
	public final static int RES_J2 = 6;
	public final static int RES_J4 = 13;
	public final static int RES_J5 = 3;
	public final static int RES_J6 = 9;
	public final static int RES_J7 = 61;
	/**
	 * The single-letter names RES_K through RES_Z take the unbroken run 0 to 15, one letter per
	 * slot. Code reading all sixteen needs an array of at least 16 entries, and with exactly 16,
	 * RES_Z at 15 is the last valid slot.
	 */
	public final static int RES_K = 0;
	public final static int RES_K0 = 22;
	public final static int RES_K1 = 6;
	public final static int RES_K2 = 7;
	public final static int RES_K4 = 14;
	public final static int RES_K5 = 4;
	public final static int RES_K6 = 10;
	/**
	 * RES_K7 jumps to 64 right after RES_J7 at 61, and no constant here holds 62 or 63. Those two
	 * slots have no name in this class.
	 */
	public final static int RES_K7 = 64;
	public final static int RES_L = 1;
	public final static int RES_L0 = 23;
	public final static int RES_L1 = 7;
	public final static int RES_L2 = 8;
	public final static int RES_L4 = 15;
	public final static int RES_L5 = 5;
	public final static int RES_L6 = 11;
	public final static int RES_L7 = 65;
	public final static int RES_M = 2;
	public final static int RES_M0 = 24;
	public final static int RES_M1 = 8;
	public final static int RES_M2 = 9;
	public final static int RES_M3 = 0;
	public final static int RES_M4 = 16;
	public final static int RES_M5 = 6;
	public final static int RES_M6 = 12;
	public final static int RES_M7 = 66;
	public final static int RES_N = 3;
	public final static int RES_N0 = 25;
	public final static int RES_N1 = 9;
	public final static int RES_N2 = 10;
	public final static int RES_N3 = 1;
	public final static int RES_N4 = 17;
	public final static int RES_N6 = 13;
	public final static int RES_N7 = 67;
	public final static int RES_O = 4;
	public final static int RES_O0 = 26;
	public final static int RES_O1 = 10;
	public final static int RES_O2 = 11;
	public final static int RES_O4 = 18;
	public final static int RES_O6 = 14;
	public final static int RES_O7 = 68;
	public final static int RES_P = 5;
	public final static int RES_P0 = 27;
	public final static int RES_P1 = 11;
	public final static int RES_P2 = 12;
	public final static int RES_P3 = 0;
	public final static int RES_P4 = 19;
	public final static int RES_P6 = 15;
	public final static int RES_P7 = 69;
	public final static int RES_Q = 6;
	public final static int RES_Q0 = 28;
	public final static int RES_Q1 = 12;
	public final static int RES_Q2 = 13;
	public final static int RES_Q3 = 1;
	public final static int RES_Q4 = 20;
	public final static int RES_Q5 = 0;
	public final static int RES_Q6 = 16;
	public final static int RES_Q7 = 70;
	public final static int RES_R = 7;
	public final static int RES_R0 = 29;
	/**
	 * Value order does not follow name order: RES_R1 is 15 while RES_R2 is 14. Also, RES_Q1 is 12,
	 * and no *1 name anywhere holds 13 or 14. Find the slot a constant refers to by its value,
	 * never by stepping through the letters.
	 */
	public final static int RES_R1 = 15;
	public final static int RES_R2 = 14;
	public final static int RES_R4 = 21;
	public final static int RES_R5 = 1;
	public final static int RES_R6 = 17;
	public final static int RES_R7 = 71;
	public final static int RES_S = 8;
	public final static int RES_S0 = 30;
	public final static int RES_S1 = 16;
	public final static int RES_S2 = 15;
	public final static int RES_S4 = 22;
	public final static int RES_S5 = 2;
	public final static int RES_S6 = 18;
	public final static int RES_S7 = 72;
	public final static int RES_T = 9;
	public final static int RES_T0 = 31;
	public final static int RES_T2 = 16;
	public final static int RES_T3 = 0;
	public final static int RES_T4 = 23;
	public final static int RES_T5 = 3;
	public final static int RES_T6 = 19;
	/**
	 * RES_T7 is 73, the largest value in this class, so its array needs at least 74 entries.
	 * ARR_z6 has exactly 74 entries, which makes 73 its last valid index. A new name at 74 would
	 * need a 75th entry in whatever array it indexes.
	 */
	public final static int RES_T7 = 73;
	public final static int RES_U = 10;
	public final static int RES_U0 = 32;
	public final static int RES_U1 = 0;
	public final static int RES_U2 = 19;
	public final static int RES_U3 = 1;
	public final static int RES_U4 = 24;
	public final static int RES_U5 = 4;
	public final static int RES_U6 = 20;
	public final static int RES_V = 11;
	public final static int RES_V0 = 33;
	public final static int RES_V2 = 20;
	public final static int RES_V3 = 2;
	public final static int RES_V4 = 25;
	public final static int RES_V5 = 5;
	public final static int RES_V6 = 21;
	/**
	 * The *7 names split into three runs. RES_V7, RES_W7 and RES_X7 are 0, 1 and 2. The lowercase
	 * names from RES_a7 at 26 climb one by one to RES_z7 at 51, and the uppercase ones continue
	 * from RES_A7 at 52. No *7 name holds any value from 3 to 25.
	 */
	public final static int RES_V7 = 0;
	public final static int RES_W = 12;
	public final static int RES_W0 = 34;
	public final static int RES_W2 = 21;
	public final static int RES_W4 = 26;
	public final static int RES_W5 = 6;
	public final static int RES_W6 = 22;
	public final static int RES_W7 = 1;
	public final static int RES_X = 13;
	public final static int RES_X0 = 35;
	public final static int RES_X3 = 0;
	public final static int RES_X4 = 27;
	public final static int RES_X5 = 7;
	public final static int RES_X6 = 23;
	public final static int RES_X7 = 2;
	public final static int RES_Y = 14;
	public final static int RES_Y0 = 36;
	public final static int RES_Y2 = 0;
	public final static int RES_Y3 = 1;
	public final static int RES_Y4 = 28;
	public final static int RES_Y5 = 8;
	public final static int RES_Y6 = 24;
	public final static int RES_Z = 15;
	public final static int RES_Z0 = 37;
	public final static int RES_Z1 = 0;
	public final static int RES_Z2 = 1;
	public final static int RES_Z3 = 2;
	public final static int RES_Z4 = 31;
	public final static int RES_Z5 = 9;
	public final static int RES_Z6 = 25;
	/**
	 * Upper- and lowercase names are separate constants with unrelated values: RES_a0 is 16, while
	 * RES_A0 is 12 and RES_Z0 is 37. Because both spellings exist, a case slip in a caller still
	 * compiles and quietly reads a different slot.
	 */
	public final static int RES_a0 = 16;
	public final static int RES_a1 = 39;
	public final static int RES_a2 = 1;
	public final static int RES_a3 = 2;
	public final static int RES_a5 = 32;
	public final static int RES_a7 = 26;
	public final static int RES_b0 = 17;
	public final static int RES_b1 = 40;
	public final static int RES_b2 = 2;
	public final static int RES_b3 = 3;
	public final static int RES_b4 = 0;
	public final static int RES_b5 = 33;
	public final static int RES_b7 = 27;
	public final static int RES_c0 = 18;
	public final static int RES_c1 = 41;
	public final static int RES_c4 = 1;
	public final static int RES_c5 = 34;
	public final static int RES_c7 = 28;
	public final static int RES_d0 = 19;
	public final static int RES_d3 = 1;
	public final static int RES_d4 = 2;
	public final static int RES_d5 = 35;
	public final static int RES_d7 = 29;
	public final static int RES_e0 = 20;
	public final static int RES_e3 = 2;
	public final static int RES_e7 = 30;
	public final static int RES_f0 = 21;
	public final static int RES_f3 = 3;
	public final static int RES_f4 = 0;
	public final static int RES_f7 = 31;
	public final static int RES_g0 = 23;
	public final static int RES_g1 = 0;
	public final static int RES_g3 = 4;
	public final static int RES_g4 = 1;
	public final static int RES_g7 = 32;
	public final static int RES_h1 = 1;
	public final static int RES_h3 = 5;
	public final static int RES_h4 = 2;
	public final static int RES_h7 = 33;
	public final static int RES_i3 = 7;
	public final static int RES_i4 = 3;
	public final static int RES_i7 = 34;
	public final static int RES_j1 = 0;
	public final static int RES_j3 = 8;
	public final static int RES_j4 = 4;
	public final static int RES_j7 = 35;
	public final static int RES_k1 = 1;
	public final static int RES_k3 = 9;
	/**
	 * Many names share the value 0, for example RES_k5, RES_k6, RES_o5, RES_q5, RES_s5 and RES_w5.
	 * Slot 0 exists in every non-empty array below, so these indices stay in bounds there. Against
	 * ARR_d or ARR_z, which are empty, even 0 throws.
	 */
	public final static int RES_k5 = 0;
	public final static int RES_k6 = 0;
	public final static int RES_k7 = 36;
	/**
	 * RES_l through RES_t form a second run, 0 to 8, and RES_w, RES_x and RES_y a third, 0 to 2,
	 * each restarting at 0. Reading the whole nine-slot run requires an array with at least nine
	 * entries.
	 */
	public final static int RES_l = 0;
	public final static int RES_l0 = 0;
	public final static int RES_l1 = 2;
	public final static int RES_l3 = 10;
	public final static int RES_l6 = 1;
	public final static int RES_l7 = 37;
	public final static int RES_m = 1;
	public final static int RES_m6 = 2;
	public final static int RES_m7 = 38;
	public final static int RES_n = 2;
	public final static int RES_n3 = 0;
	public final static int RES_n6 = 3;
	public final static int RES_n7 = 39;
	public final static int RES_o = 3;
	public final static int RES_o0 = 0;
	public final static int RES_o3 = 1;
	public final static int RES_o5 = 0;
	public final static int RES_o6 = 4;
	public final static int RES_o7 = 40;
	public final static int RES_p = 4;
	public final static int RES_p0 = 1;
	public final static int RES_p3 = 2;
	public final static int RES_p6 = 5;
	public final static int RES_p7 = 41;
	public final static int RES_q = 5;
	public final static int RES_q0 = 2;
	public final static int RES_q3 = 3;
	public final static int RES_q5 = 0;
	public final static int RES_q6 = 6;
	public final static int RES_q7 = 42;
	public final static int RES_r = 6;
	public final static int RES_r0 = 3;
	public final static int RES_r3 = 4;
	public final static int RES_r6 = 7;
	public final static int RES_r7 = 43;
	public final static int RES_s = 7;
	public final static int RES_s0 = 4;
	public final static int RES_s3 = 5;
	public final static int RES_s5 = 0;
	public final static int RES_s6 = 8;
	public final static int RES_s7 = 44;
	public final static int RES_t = 8;
	public final static int RES_t0 = 5;
	public final static int RES_t3 = 6;
	public final static int RES_t6 = 9;
	public final static int RES_t7 = 45;
	public final static int RES_u0 = 6;
	public final static int RES_u3 = 7;
	public final static int RES_u6 = 10;
	public final static int RES_u7 = 46;
	public final static int RES_v0 = 7;
	public final static int RES_v2 = 0;
	public final static int RES_v3 = 8;
	public final static int RES_v6 = 12;
	public final static int RES_v7 = 47;
	public final static int RES_w = 0;
	public final static int RES_w0 = 8;
	public final static int RES_w2 = 1;
	public final static int RES_w3 = 9;
	public final static int RES_w5 = 0;
	public final static int RES_w6 = 14;
	public final static int RES_w7 = 48;
	public final static int RES_x = 1;
	public final static int RES_x0 = 9;
	public final static int RES_x2 = 2;
	public final static int RES_x4 = 1;
	public final static int RES_x5 = 1;
	public final static int RES_x7 = 49;
	public final static int RES_y = 2;
	public final static int RES_y0 = 10;
	public final static int RES_y2 = 3;
	public final static int RES_y4 = 2;
	public final static int RES_y5 = 2;
	public final static int RES_y6 = 0;
	public final static int RES_y7 = 50;
	public final static int RES_z0 = 11;
	public final static int RES_z2 = 4;
	public final static int RES_z3 = 0;
	public final static int RES_z4 = 3;
	public final static int RES_z5 = 3;
	public final static int RES_z7 = 51;

	/**
	 * The ARR_ fields hold the id sets that the RES_ values index into. final fixes only the
	 * reference, so elements can still be assigned, and because every reader shares the one array,
	 * such a write changes what all of them see. ARR_a has 29 entries, so indices 0 to 28 are
	 * valid. Its ids run in ascending order, and inserting an id anywhere pushes every later entry
	 * up by one slot.
	 */
	public final static int[] ARR_a = new int[] {
		2130968654, 2130968661, 2130968662, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906,
		2130968907, 2130968948, 2130968976, 2130968977, 2130969032, 2130969185, 2130969193, 2130969199,
		2130969200, 2130969204, 2130969224, 2130969249, 2130969375, 2130969507, 2130969562, 2130969581,
		2130969582, 2130969715, 2130969719, 2130969862, 2130969876,
	};
	/**
	 * This is a one-entry set, so only index 0 is valid and any larger position throws. ARR_c,
	 * ARR_h0, ARR_y1, ARR_T1, ARR_d6, ARR_e6, ARR_g6, ARR_x6, ARR_h5, ARR_j5, ARR_p5, ARR_r5 and
	 * ARR_f8 are one-entry sets in the same way.
	 */
	public final static int[] ARR_b = new int[] {
		16842931,
	};
	public final static int[] ARR_c = new int[] {
		16843071,
	};
	/**
	 * This set has length 0. Looping over it does nothing, and reading any index, 0 included,
	 * throws ArrayIndexOutOfBoundsException, so it fits only where no value is read by position.
	 * ARR_z is also empty, but the two are distinct objects: == between them gives false, while
	 * Arrays.equals gives true.
	 */
	public final static int[] ARR_d = new int[] {
	};
	/**
	 * ARR_e starts with the same two ids as ARR_a, so slots 0 and 1 mean the same id in both. From
	 * slot 2 on they differ: slot 2 holds 2130968817 here and 2130968662 in ARR_a. Their shared
	 * last id, 2130969876, sits at 5 here but at 28 there, so a constant is reusable across the
	 * two only for the shared prefix.
	 */
	public final static int[] ARR_e = new int[] {
		2130968654, 2130968661, 2130968817, 2130969185, 2130969719, 2130969876,
	};
	public final static int[] ARR_f = new int[] {
		2130969063, 2130969231,
	};
	/**
	 * Here the smaller id, 16842994, comes first at slot 0, followed by the larger ones in
	 * ascending order. Adding another small id would go at or near the front and push the larger
	 * entries up.
	 */
	public final static int[] ARR_g = new int[] {
		16842994, 2130968729, 2130968732, 2130969364, 2130969365, 2130969503, 2130969653, 2130969661,
	};
	/**
	 * ARR_h holds the same six ids in the same order as ARR_c6, but the two are separate array
	 * objects. Writing to one leaves the other unchanged, and == between them is false.
	 */
	public final static int[] ARR_h = new int[] {
		16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
	};
	/**
	 * The id 16843161 sits at slot 1 here, at slot 0 in ARR_j, and is the only entry of ARR_d6.
	 * The same id therefore needs index 1 with this set but 0 with the other two.
	 */
	public final static int[] ARR_i = new int[] {
		16842960, 16843161,
	};
	public final static int[] ARR_j = new int[] {
		16843161, 16843849, 16843850, 16843851,
	};
	public final static int[] ARR_k = new int[] {
		16842964, 16843919, 16844096, 2130969032, 2130969064, 2130969353, 2130969354, 2130969355,
		2130969705,
	};
	public final static int[] ARR_u = new int[] {
		2130969696, 2130969697, 2130969701, 2130969702,
	};
	public final static int[] ARR_v = new int[] {
		2130969349, 2130969350, 2130969351,
	};
	public final static int[] ARR_z = new int[] {
	};
	public final static int[] ARR_A = new int[] {
		16843033, 2130969684, 2130969859, 2130969860,
	};
	public final static int[] ARR_B = new int[] {
		16843074, 2130969853, 2130969854, 2130969855,
	};
	/**
	 * The id 16842804 is slot 0 of ARR_C, ARR_D, ARR_n0, ARR_W3, ARR_t5, ARR_u5, ARR_U7 and
	 * ARR_Z7, so index 0 reads the same id from any of them. From slot 1 on, these sets diverge.
	 */
	public final static int[] ARR_C = new int[] {
		16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
	};
	/**
	 * ARR_D has 22 entries, indices 0 to 21. It shares several ids with ARR_j6, but at different
	 * slots: 2130969768 is slot 20 here and slot 14 in ARR_j6, and 2130969823 is slot 21 here and
	 * slot 15 there.
	 */
	public final static int[] ARR_D = new int[] {
		16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968989, 2130968990,
		2130968991, 2130968992, 2130968994, 2130968995, 2130968996, 2130968997, 2130969036, 2130969098,
		2130969134, 2130969144, 2130969278, 2130969357, 2130969768, 2130969823,
	};
	/**
	 * ARR_E has 127 entries, indices 0 to 126. That covers every value any RES_ constant holds,
	 * since the largest is 73. A length check alone therefore cannot tell whether a constant was
	 * written for this set or another one.
	 */
	public final static int[] ARR_E = new int[] {
		16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
		2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
		2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
		2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
		2130968609, 2130968610, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968645,
		2130968702, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968734, 2130968735,
		2130968763, 2130968774, 2130968830, 2130968831, 2130968832, 2130968834, 2130968835, 2130968836,
		2130968837, 2130968862, 2130968864, 2130968886, 2130968917, 2130968966, 2130968971, 2130968972,
		2130968979, 2130968984, 2130969002, 2130969003, 2130969028, 2130969029, 2130969031, 2130969199,
		2130969218, 2130969360, 2130969361, 2130969362, 2130969363, 2130969366, 2130969367, 2130969368,
		2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969537, 2130969538,
		2130969539, 2130969561, 2130969563, 2130969589, 2130969591, 2130969592, 2130969593, 2130969618,
		2130969623, 2130969625, 2130969626, 2130969672, 2130969673, 2130969731, 2130969791, 2130969793,
		2130969794, 2130969795, 2130969797, 2130969798, 2130969799, 2130969800, 2130969811, 2130969812,
		2130969879, 2130969880, 2130969882, 2130969883, 2130969923, 2130969938, 2130969939, 2130969940,
		2130969941, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969947,
	};
	public final static int[] ARR_F = new int[] {
		2130968643, 2130968655, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968671,
		2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
		2130968680, 2130968681, 2130969201, 2130969202, 2130969277, 2130969433, 2130969437, 2130969514,
		2130969516, 2130969921, 2130969922,
	};
	public final static int[] ARR_G = new int[] {
		16843065, 2130969190, 2130969225, 2130969230, 2130969447, 2130969644, 2130969646, 2130969891,
		2130969894, 2130969901,
	};
	public final static int[] ARR_H = new int[] {
		2130968618, 2130968663, 2130969032, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086,
		2130969087, 2130969088, 2130969194, 2130969442, 2130969506, 2130969529, 2130969531, 2130969532,
		2130969603,
	};
	public final static int[] ARR_I = new int[] {
		16843072, 2130968892, 2130969243, 2130969630, 2130969638,
	};
	/**
	 * ARR_J and ARR_H5 start with the same five ids, so slots 0 to 4 agree. At slot 5 they split:
	 * 2130968689 here and 2130968919 in ARR_H5. A constant written for one of them reads a
	 * different id in the other from slot 5 onward.
	 */
	public final static int[] ARR_J = new int[] {
		16843039, 16843040, 16843840, 2130968663, 2130968688, 2130968689, 2130968690, 2130968691,
		2130968692, 2130968694, 2130968695, 2130968696, 2130968697, 2130969168, 2130969380, 2130969381,
		2130969382, 2130969529, 2130969531, 2130969532, 2130969536, 2130969630, 2130969638, 2130969643,
	};
	public final static int[] ARR_h0 = new int[] {
		2130968627,
	};
	public final static int[] ARR_i0 = new int[] {
		2130969588, 2130969641,
	};
	/**
	 * The ids 2130968908 to 2130968914 appear here from slot 8, but without 2130968910 and
	 * 2130968913. ARR_G5 holds the full run from slot 0, so 2130968911 is slot 10 here but slot 3
	 * in ARR_G5.
	 */
	public final static int[] ARR_j0 = new int[] {
		16843071, 16843072, 2130968738, 2130968739, 2130968740, 2130968742, 2130968743, 2130968744,
		2130968908, 2130968909, 2130968911, 2130968912, 2130968914,
	};
	public final static int[] ARR_k0 = new int[] {
		2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753,
		2130968754, 2130968755, 2130968756,
	};
	public final static int[] ARR_m0 = new int[] {
		16843016, 2130968760, 2130968761, 2130968762,
	};
	public final static int[] ARR_n0 = new int[] {
		16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968766, 2130968767,
		2130968771, 2130968772, 2130968775, 2130968776, 2130968777, 2130968779, 2130968780, 2130968781,
		2130968782, 2130968783, 2130968784, 2130968785, 2130968790, 2130968791, 2130968792, 2130968794,
		2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130969050,
		2130969191, 2130969205, 2130969210, 2130969605, 2130969630, 2130969638, 2130969649, 2130969813,
		2130969828,
	};
	/**
	 * ARR_d1 and ARR_X2 share 2130969627 and 2130969664, at different slots. 2130969664 is slot 6
	 * here and slot 3 in ARR_X2, and 2130969627 is slot 4 here and slot 2 there.
	 */
	public final static int[] ARR_d1 = new int[] {
		2130968765, 2130968786, 2130968787, 2130968788, 2130969627, 2130969662, 2130969664,
	};
	public final static int[] ARR_e1 = new int[] {
		2130969226, 2130969228, 2130969229,
	};
	public final static int[] ARR_f1 = new int[] {
		2130968806, 2130968809,
	};
	public final static int[] ARR_i1 = new int[] {
		2130968807, 2130969411, 2130969628,
	};
	public final static int[] ARR_m1 = new int[] {
		2130968821, 2130968822, 2130968823, 2130968915, 2130969066, 2130969067, 2130969068, 2130969069,
		2130969070, 2130969071, 2130969072, 2130969073, 2130969081, 2130969146, 2130969436, 2130969612,
		2130969614, 2130969706, 2130969862, 2130969864, 2130969865, 2130969872, 2130969875, 2130969878,
	};
	public final static int[] ARR_n1 = new int[] {
		2130969287, 2130969288,
	};
	public final static int[] ARR_o1 = new int[] {
		16843173, 16843551, 16844359, 2130968628, 2130969273,
	};
	public final static int[] ARR_p1 = new int[] {
		16843015, 2130968726, 2130968736, 2130968737,
	};
	/**
	 * ARR_q1 and ARR_t1 match through slot 12, after which ARR_t1 inserts 16843189 and 16843190.
	 * Every shared id after that point sits two slots later in ARR_t1. For example, 16843551 is
	 * slot 13 here and slot 15 there.
	 */
	public final static int[] ARR_q1 = new int[] {
		16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
		16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
		16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968635,
		2130968683, 2130968684, 2130968685, 2130968758, 2130968897, 2130968898, 2130968988, 2130969114,
		2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
		2130969123, 2130969124, 2130969125, 2130969126, 2130969128, 2130969129, 2130969130, 2130969131,
		2130969132, 2130969181, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
		2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
		2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
		2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
		2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
		2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
		2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343,
		2130969344, 2130969347, 2130969352, 2130969497, 2130969498, 2130969545, 2130969553, 2130969559,
		2130969583, 2130969584, 2130969585, 2130969904, 2130969906, 2130969908, 2130969928,
	};
	/**
	 * ARR_r1 shares slot 0, 16842948, with ARR_q1, ARR_t1 and ARR_n2, but its slot 1 is already
	 * different, 16842965. Beyond index 0, positions in this set cannot be borrowed from those
	 * three.
	 */
	public final static int[] ARR_r1 = new int[] {
		16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
		16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
		16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968683, 2130968684, 2130968685,
		2130968758, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968894, 2130968897,
		2130968898, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
		2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969128, 2130969129,
		2130969130, 2130969131, 2130969132, 2130969181, 2130969281, 2130969289, 2130969290, 2130969291,
		2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
		2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
		2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
		2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
		2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
		2130969332, 2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340,
		2130969341, 2130969342, 2130969343, 2130969344, 2130969347, 2130969348, 2130969352,
	};
	public final static int[] ARR_s1 = new int[] {
		2130968900, 2130969558,
	};
	public final static int[] ARR_t1 = new int[] {
		16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
		16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
		16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
		2130968632, 2130968635, 2130968683, 2130968684, 2130968685, 2130968758, 2130968893, 2130968897,
		2130968898, 2130968965, 2130968988, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
		2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126,
		2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969181, 2130969289, 2130969290,
		2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
		2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
		2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
		2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
		2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332,
		2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341,
		2130969342, 2130969343, 2130969344, 2130969347, 2130969352, 2130969497, 2130969498, 2130969545,
		2130969553, 2130969559, 2130969585, 2130969694, 2130969906, 2130969908,
	};
	public final static int[] ARR_u1 = new int[] {
		2130969272, 2130969704,
	};
	public final static int[] ARR_v1 = new int[] {
		16842931, 2130969284, 2130969285, 2130969286, 2130969335, 2130969345, 2130969346,
	};
	public final static int[] ARR_w1 = new int[] {
		2130968642, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968949,
		2130968950, 2130968951, 2130969444,
	};
	public final static int[] ARR_x1 = new int[] {
		2130968640, 2130968641, 2130968682, 2130968829, 2130968993, 2130969151, 2130969671, 2130969834,
	};
	public final static int[] ARR_y1 = new int[] {
		2130969032,
	};
	public final static int[] ARR_z1 = new int[] {
		2130968820, 2130969032, 2130969074, 2130969075, 2130969191, 2130969649, 2130969654,
	};
	/**
	 * ARR_T1 consists of this set's first id alone, so index 0 reads 2130968686 from both. Index 1
	 * is valid only here.
	 */
	public final static int[] ARR_A1 = new int[] {
		2130968686, 2130968687,
	};
	/**
	 * ARR_D1 has 17 entries. Its first id, 16842766, is also slot 0 of ARR_X2, ARR_k4, ARR_N5 and
	 * ARR_z6, but slot 1 of ARR_l4, where 16842754 comes before it.
	 */
	public final static int[] ARR_D1 = new int[] {
		16842766, 2130968663, 2130968664, 2130968701, 2130969032, 2130969050, 2130969089, 2130969090,
		2130969191, 2130969203, 2130969435, 2130969579, 2130969605, 2130969630, 2130969638, 2130969649,
		2130969916,
	};
	public final static int[] ARR_T1 = new int[] {
		2130968686,
	};
	public final static int[] ARR_V1 = new int[] {
		2130969260, 2130969358,
	};
	public final static int[] ARR_W1 = new int[] {
		2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
	};
	public final static int[] ARR_X1 = new int[] {
		16844082, 16844083, 16844095, 16844143, 16844144, 2130969133, 2130969143, 2130969144, 2130969145,
		2130969913,
	};
	public final static int[] ARR_Y1 = new int[] {
		16843017, 16843264, 2130969148,
	};
	/**
	 * ARR_d2 is this set minus its middle id. The id 16842961 is slot 2 here but slot 1 in ARR_d2,
	 * while slot 0, 16842755, is the same in both.
	 */
	public final static int[] ARR_c2 = new int[] {
		16842755, 16842960, 16842961,
	};
	public final static int[] ARR_d2 = new int[] {
		16842755, 16842961,
	};
	public final static int[] ARR_e2 = new int[] {
		16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
		16844049, 16844050, 16844051,
	};
	public final static int[] ARR_f2 = new int[] {
		16843173, 16844052,
	};
	public final static int[] ARR_g2 = new int[] {
		2130968630, 2130968698, 2130968720, 2130968916, 2130968937, 2130969219, 2130969220, 2130969221,
		2130969222, 2130969527, 2130969607, 2130969608, 2130969609, 2130969930,
	};
	public final static int[] ARR_h2 = new int[] {
		2130969380, 2130969381, 2130969382, 2130969529, 2130969531, 2130969532, 2130969534, 2130969536,
	};
	public final static int[] ARR_i2 = new int[] {
		16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
		16843560, 16843770, 16843840, 2130968941, 2130969150, 2130969497, 2130969499, 2130969904, 2130969906,
		2130969908,
	};
	/**
	 * ARR_j2 and ARR_l2 share their first 16 ids, slots 0 to 15, and both have 21 entries, but
	 * their tails are offset by one. ARR_l2 adds 2130969931 and ARR_j2 adds 2130969936, so
	 * 2130969932 is slot 16 here and slot 17 in ARR_l2.
	 */
	public final static int[] ARR_j2 = new int[] {
		16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
		16843840, 2130968941, 2130969150, 2130969497, 2130969499, 2130969906, 2130969908, 2130969932,
		2130969933, 2130969934, 2130969935, 2130969936,
	};
	public final static int[] ARR_k2 = new int[] {
		2130968941, 2130968988, 2130969150, 2130969270, 2130969499, 2130969545, 2130969547, 2130969548,
		2130969549, 2130969550, 2130969665, 2130969906,
	};
	public final static int[] ARR_l2 = new int[] {
		16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
		16843840, 2130968941, 2130969150, 2130969497, 2130969499, 2130969906, 2130969908, 2130969931,
		2130969932, 2130969933, 2130969934, 2130969935,
	};
	public final static int[] ARR_m2 = new int[] {
		2130969150, 2130969499, 2130969500, 2130969501, 2130969517, 2130969519, 2130969520, 2130969910,
		2130969911, 2130969912, 2130969925, 2130969926, 2130969927,
	};
	/**
	 * ARR_n2 follows much of ARR_q1 but leaves out 16842960 and 16842972, so after slot 0 its
	 * indices run lower. For example, 16842996 is slot 1 here and slot 3 in ARR_q1.
	 */
	public final static int[] ARR_n2 = new int[] {
		16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
		2130968683, 2130968684, 2130968685, 2130968758, 2130968897, 2130968898, 2130969181, 2130969289,
		2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
		2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
		2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313,
		2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
		2130969322, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
		2130969331, 2130969332, 2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339,
		2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969347, 2130969352, 2130969434,
		2130969439, 2130969446, 2130969450,
	};
	public final static int[] ARR_o2 = new int[] {
		16842927, 16842948, 16843046, 16843047, 16843048, 2130968977, 2130968982, 2130969440, 2130969647,
	};
	public final static int[] ARR_p2 = new int[] {
		16842931, 16842996, 16842997, 16843137,
	};
	public final static int[] ARR_q2 = new int[] {
		2130969223, 2130969227, 2130969900,
	};
	public final static int[] ARR_r2 = new int[] {
		16843436, 16843437,
	};
	public final static int[] ARR_s2 = new int[] {
		2130968656, 2130968657, 2130968658, 2130968659, 2130968663,
	};
	public final static int[] ARR_t2 = new int[] {
		2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388,
	};
	public final static int[] ARR_u2 = new int[] {
		16843296, 16843916, 2130969001, 2130969657, 2130969658, 2130969659, 2130969660,
	};
	public final static int[] ARR_C2 = new int[] {
		16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968925,
		2130969032, 2130969204, 2130969206, 2130969207, 2130969208, 2130969211, 2130969212, 2130969605,
		2130969630, 2130969638, 2130969707, 2130969708, 2130969877,
	};
	public final static int[] ARR_X2 = new int[] {
		16842766, 2130968764, 2130969627, 2130969664,
	};
	public final static int[] ARR_c3 = new int[] {
		16843277, 2130968663, 2130968952, 2130968953, 2130968954, 2130968955, 2130969513, 2130969590,
		2130969948, 2130969949, 2130969950,
	};
	public final static int[] ARR_m3 = new int[] {
		16843191, 16843192, 16843193, 16843194, 2130969241, 2130969253, 2130969254, 2130969261,
		2130969262, 2130969267,
	};
	public final static int[] ARR_x3 = new int[] {
		16843237, 2130968741, 2130968766, 2130968768, 2130968769, 2130968770, 2130968771, 2130969605,
		2130969630, 2130969638, 2130969698, 2130969707, 2130969708,
	};
	public final static int[] ARR_y3 = new int[] {
		16843015, 2130968726, 2130968728, 2130968730, 2130968731, 2130968736, 2130968757, 2130968773,
		2130969053, 2130969060, 2130969918,
	};
	public final static int[] ARR_J3 = new int[] {
		2130969699, 2130969700,
	};
	public final static int[] ARR_K3 = new int[] {
		2130968978, 2130968980, 2130968981, 2130968983, 2130969279,
	};
	public final static int[] ARR_L3 = new int[] {
		2130968736, 2130969918,
	};
	/**
	 * This pair, 2130969630 followed by 2130969638, also appears side by side inside many larger
	 * sets, at slots that vary. It is at 7 and 8 in ARR_G5 and at 8 and 9 in ARR_x3, so each set
	 * needs its own index for the pair.
	 */
	public final static int[] ARR_O3 = new int[] {
		2130969630, 2130969638,
	};
	public final static int[] ARR_R3 = new int[] {
		2130969838, 2130969839, 2130969840, 2130969841, 2130969895, 2130969896, 2130969897,
	};
	/**
	 * ARR_S3 and ARR_W3 differ only at slot 0, 16843958 here and 16842804 there. Slots 1 and 2
	 * hold the same two ids in both.
	 */
	public final static int[] ARR_S3 = new int[] {
		16843958, 16844159, 2130969357,
	};
	public final static int[] ARR_W3 = new int[] {
		16842804, 16844159, 2130969357,
	};
	public final static int[] ARR_a4 = new int[] {
		2130968663, 2130968808, 2130969271,
	};
	public final static int[] ARR_e4 = new int[] {
		2130969376, 2130969378, 2130969506, 2130969716, 2130969863,
	};
	public final static int[] ARR_k4 = new int[] {
		16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
	};
	public final static int[] ARR_l4 = new int[] {
		16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
		16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968629, 2130968901,
		2130969211, 2130969212, 2130969515, 2130969645, 2130969885,
	};
	public final static int[] ARR_m4 = new int[] {
		16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969578, 2130969709,
	};
	public final static int[] ARR_n4 = new int[] {
		2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456,
	};
	public final static int[] ARR_o4 = new int[] {
		2130968632, 2130968635, 2130968988, 2130969496, 2130969498, 2130969545, 2130969583, 2130969584,
		2130969585, 2130969906,
	};
	public final static int[] ARR_p4 = new int[] {
		2130969518, 2130969521,
	};
	public final static int[] ARR_q4 = new int[] {
		2130968638, 2130968938, 2130969281, 2130969457, 2130969497, 2130969650,
	};
	public final static int[] ARR_r4 = new int[] {
		2130968956, 2130969282,
	};
	public final static int[] ARR_s4 = new int[] {
		2130969765, 2130969766, 2130969767,
	};
	public final static int[] ARR_t4 = new int[] {
		16843093, 16843097, 16843173, 2130969379, 2130969630,
	};
	public final static int[] ARR_u4 = new int[] {
		2130968614, 2130968663, 2130969032, 2130969239, 2130969240, 2130969245, 2130969246, 2130969250,
		2130969251, 2130969252, 2130969264, 2130969265, 2130969266, 2130969267, 2130969276, 2130969441,
	};
	public final static int[] ARR_v4 = new int[] {
		2130969184, 2130969248, 2130969443, 2130969529, 2130969534, 2130969536, 2130969630, 2130969638,
	};
	public final static int[] ARR_w4 = new int[] {
		16842931, 16842964, 16842973, 16843039, 2130968704, 2130968980, 2130968981, 2130968999,
		2130969032, 2130969184, 2130969240, 2130969242, 2130969244, 2130969245, 2130969246, 2130969247,
		2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
		2130969263, 2130969265, 2130969267, 2130969268, 2130969441, 2130969630, 2130969638, 2130969710,
		2130969711, 2130969712, 2130969713, 2130969886,
	};
	public final static int[] ARR_e5 = new int[] {
		2130968805, 2130969764,
	};
	public final static int[] ARR_f5 = new int[] {
		2130968644, 2130968985, 2130968986, 2130968987, 2130969356, 2130969430, 2130969438, 2130969502,
		2130969511, 2130969523, 2130969606, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683,
		2130969887, 2130969888, 2130969889,
	};
	public final static int[] ARR_g5 = new int[] {
		16843126, 16843465, 2130969526,
	};
	public final static int[] ARR_h5 = new int[] {
		2130969695,
	};
	public final static int[] ARR_i5 = new int[] {
		16842972, 16843551, 2130969323, 2130969497, 2130969928,
	};
	public final static int[] ARR_j5 = new int[] {
		2130969411,
	};
	public final static int[] ARR_l5 = new int[] {
		2130969448, 2130969920,
	};
	public final static int[] ARR_m5 = new int[] {
		2130969528, 2130969535,
	};
	public final static int[] ARR_n5 = new int[] {
		16842948, 16842987, 16842993, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
		2130969283, 2130969604, 2130969670, 2130969685,
	};
	public final static int[] ARR_p5 = new int[] {
		2130969233,
	};
	public final static int[] ARR_r5 = new int[] {
		2130968693,
	};
	public final static int[] ARR_t5 = new int[] {
		16842804, 16843087, 16843088, 2130968663, 2130968957, 2130968959, 2130969032, 2130969147,
		2130969192, 2130969506, 2130969707, 2130969708, 2130969861,
	};
	public final static int[] ARR_u5 = new int[] {
		16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968633, 2130968634,
		2130968646, 2130968653, 2130968663, 2130968810, 2130968891, 2130968958, 2130969169, 2130969184,
		2130969192, 2130969213, 2130969280, 2130969586, 2130969587, 2130969615, 2130969616, 2130969617,
		2130969714, 2130969723, 2130969917, 2130969929,
	};
	public final static int[] ARR_v5 = new int[] {
		2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968926, 2130968927, 2130968928,
		2130968929, 2130968930,
	};
	public final static int[] ARR_G5 = new int[] {
		2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130969630,
		2130969638, 2130969707, 2130969708,
	};
	public final static int[] ARR_H5 = new int[] {
		16843039, 16843040, 16843840, 2130968663, 2130968688, 2130968919, 2130969630, 2130969638,
	};
	public final static int[] ARR_N5 = new int[] {
		16842766, 16842788, 16843078, 16843486, 16843487, 2130969182, 2130969183, 2130969274, 2130969275,
		2130969449, 2130969835, 2130969836, 2130969837, 2130969842, 2130969843, 2130969844, 2130969848,
		2130969849, 2130969850, 2130969851, 2130969852, 2130969856, 2130969857, 2130969858, 2130969891,
		2130969892, 2130969893, 2130969898, 2130969899, 2130969900,
	};
	public final static int[] ARR_O5 = new int[] {
		2130969667, 2130969668, 2130969669,
	};
	public final static int[] ARR_P5 = new int[] {
		16843039, 2130968612, 2130968636, 2130968660, 2130968663, 2130968664, 2130969032, 2130969431,
		2130969630, 2130969638,
	};
	public final static int[] ARR_a6 = new int[] {
		16842930, 16843126, 16843131, 16843362, 2130969562,
	};
	public final static int[] ARR_b6 = new int[] {
		16842960, 2130968899,
	};
	/**
	 * ARR_c6 repeats ARR_h entry for entry, so any index from 0 to 5 reads the same id in both.
	 * They stay two objects, and editing one does not change the other.
	 */
	public final static int[] ARR_c6 = new int[] {
		16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
	};
	public final static int[] ARR_d6 = new int[] {
		16843161,
	};
	public final static int[] ARR_e6 = new int[] {
		2130968960,
	};
	public final static int[] ARR_f6 = new int[] {
		16843044, 16843045, 16843074, 2130969652, 2130969678, 2130969727, 2130969728, 2130969732,
		2130969845, 2130969846, 2130969847, 2130969890, 2130969902, 2130969903,
	};
	public final static int[] ARR_g6 = new int[] {
		2130969918,
	};
	public final static int[] ARR_h6 = new int[] {
		16842754, 16842994, 16843087,
	};
	public final static int[] ARR_i6 = new int[] {
		2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742,
		2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750,
		2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969758, 2130969759,
		2130969761, 2130969762, 2130969763,
	};
	public final static int[] ARR_j6 = new int[] {
		16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
		16843108, 16843692, 16844165, 2130969134, 2130969144, 2130969768, 2130969823,
	};
	public final static int[] ARR_x6 = new int[] {
		2130969818,
	};
	/**
	 * ARR_z6 has exactly 74 entries, indices 0 to 73. Dropping any entry would make index 73, the
	 * largest value among the RES_ constants, fall out of bounds. Likewise, any id inserted before
	 * slot 73 moves the id that slot now holds to 74.
	 */
	public final static int[] ARR_z6 = new int[] {
		16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968709, 2130968710,
		2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718,
		2130968719, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968939,
		2130968940, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046,
		2130969047, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969061,
		2130969062, 2130969065, 2130969186, 2130969187, 2130969188, 2130969189, 2130969195, 2130969196,
		2130969197, 2130969198, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969555,
		2130969556, 2130969557, 2130969575, 2130969576, 2130969577, 2130969630, 2130969638, 2130969687,
		2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969720, 2130969721,
		2130969722,
	};
	public final static int[] ARR_U7 = new int[] {
		16842804, 2130969048, 2130969049,
	};
	public final static int[] ARR_Y7 = new int[] {
		16842927, 16843072, 2130968727, 2130968818, 2130968819, 2130968902, 2130968903, 2130968904,
		2130968905, 2130968906, 2130968907, 2130969375, 2130969377, 2130969432, 2130969441, 2130969504,
		2130969505, 2130969562, 2130969715, 2130969717, 2130969718, 2130969862, 2130969866, 2130969867,
		2130969868, 2130969869, 2130969870, 2130969871, 2130969873, 2130969874,
	};
	public final static int[] ARR_Z7 = new int[] {
		16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663, 2130969648,
	};
	public final static int[] ARR_a8 = new int[] {
		16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
		16843770, 16843840, 2130969904,
	};
	public final static int[] ARR_b8 = new int[] {
		16842960, 2130968652, 2130968895, 2130968896, 2130969026, 2130969282, 2130969494, 2130969545,
		2130969686, 2130969905, 2130969907,
	};
	public final static int[] ARR_c8 = new int[] {
		2130968899, 2130969599, 2130969600, 2130969601, 2130969602,
	};
	public final static int[] ARR_d8 = new int[] {
		16842752, 16842970, 2130969530, 2130969533, 2130969833,
	};
	public final static int[] ARR_e8 = new int[] {
		16842964, 2130968663, 2130968664,
	};
	/**
	 * The single id here, 16842948, is slot 0 of ARR_q1, ARR_r1, ARR_t1, ARR_n2 and ARR_n5, but
	 * slot 1 of ARR_o2, where 16842927 precedes it.
	 */
	public final static int[] ARR_f8 = new int[] {
		16842948,
	};
	/**
	 * The id 16842960 leads this set, as it does ARR_b6 and ARR_b8, but it is slot 1 in ARR_i,
	 * ARR_c2 and ARR_q1. Only 0 reads it from the first three.
	 */
	public final static int[] ARR_g8 = new int[] {
		16842960, 16842994, 16842995,
	};
}
