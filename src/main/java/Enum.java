/**
 * Gathers shared static values in one place: integer codes from 0 to 81 with no gaps or repeats,
 * text fragments for building messages, three mutable static fields, and one helper that builds
 * indentation strings.
 */
class Enum{
	/**
	 * Mutable and shared by every user of the class; both start at zero, and nothing in this class
	 * changes them.
	 */
	static int mem = 0;
	static int memLab = 0;
	/**
	 * Mutable shared string that starts empty rather than null.
	 */
	static String RULE = "";

	static final int indent = 3;

	static final int restriction = 0;

	/**
	 * The abs, recv and send groups each hold seven codes in the same order (UpLoc, DownLoc,
	 * SiblingLoc, Up, Down, Sibling, then the plain form), so matching entries sit 7 apart, e.g.
	 * recvUp 11 minus 7 gives absUp 4.
	 */
	static final int absUpLoc = 1;
	static final int absDownLoc = 2;
	static final int absSiblingLoc = 3;
	static final int absUp = 4;
	static final int absDown = 5;
	static final int absSibling = 6;
	static final int absCall = 7;

	static final int recvUpLoc = 8;
	static final int recvDownLoc= 9;
	static final int recvSiblingLoc =10;
	static final int recvUp=11;
	static final int recvDown=12;
	static final int recvSibling=13;
	static final int recv = 14;

	static final int sendUpLoc=15;
	static final int sendDownLoc=16;
	static final int sendSiblingLoc=17;
	static final int sendUp=18;
	static final int sendDown=19;
	static final int sendSibling=20;
	static final int send=21;

	/**
	 * From here the codes keep counting up without gaps to 81; a new code needs an unused value,
	 * since two equal codes could not be told apart.
	 */
	static final int replication=22;
	static final int iffi=23;
	static final int ifThenElse = 24;
	static final int block = 25;
	static final int del = 26;
	static final int in = 27;
	static final int out = 28;
	static final int par = 29;
	static final int and =30;
	static final int or = 31;
	static final int etrue = 32;
	static final int efalse = 33;
	static final int hole = 34;
	static final int next = 35;
	static final int somewhere = 36;
	static final int enot = 37;
	static final int ambient = 38;
	static final int match = 39;
	static final int exists = 40;
	static final int defCall = 41;
	static final int search = 42;
	static final int within = 43;
	static final int stop = 44;

	static final int plus = 45;
	static final int minus = 46;
	static final int mult = 47;
	static final int div = 48;
	static final int expo = 49;
	static final int mod = 50;
	static final int name = 51;
	static final int let = 52;
	static final int uminus = 53;
	static final int lt = 54;
	static final int le = 55;
	static final int gt = 56;
	static final int ge = 57;
	static final int ltl = 58;
	static final int define = 59;

	static final int always = 60;
	static final int eventually = 61;
	static final int until = 62;
	static final int wuntil = 63;
	static final int release = 64;
	static final int implies = 65;
	static final int equivalent = 66;
	
	/**
	 * Each _ltl code is its own value, distinct from the plain one, e.g. lt is 54 while lt_ltl is
	 * 67.
	 */
	static final int lt_ltl = 67;
	static final int le_ltl = 68;
	static final int gt_ltl = 69;
	static final int ge_ltl = 70;
	static final int name_ltl = 71;

	static final int asert =72;
	static final int skip =73;
	static final int nil =74;
	static final int trace =75;
	static final int tnext = 76;
	
	static final int not_match = 77;
	
	static final int cont_exp = 78;
	static final int post=79;
	
	static final int match_ltl=80;
	static final int not_match_ltl = 81;
  
  /**
   * comUp, comDown, comSibling and comLoc end in a colon and a space, so text can follow them
   * directly.
   */
  static final String comUp = "parent to child: ";
	static final String comDown = "child to parent: ";
	static final String comSibling = "sibling to sibling: ";
	static final String comLoc = "local: ";
	
	static final String comDel= "delete ambient ";
	static final String comIn = " moves into ambient ";
	static final String comOut = "moves out of ambient";
	static final String comStop = "kill all processes labelled ";
	
	/**
	 * All four call strings are empty, so adding one to a message changes nothing.
	 */
	static final String callUp = "";
	static final String callDown = "";
	static final String callSibling = "";
	static final String callLoc = "";
	static final String comSkip = "skip";

	
	/**
	 * Returns level times three spaces, e.g. space(2) gives six. Zero or a negative count gives
	 * an empty string.
	 */
	static String space(int level){
		// The three-space width is written in the literal below, not read from indent; level 2
		// runs the loop twice.
		String s = "";
		for(int i=0; i< level; i++){
			s= s+"   ";
		}
		return s;
	}

}
