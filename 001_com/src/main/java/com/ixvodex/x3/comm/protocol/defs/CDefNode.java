/*
 * Describes one node of a communication protocol: a 24-bit id split into three bytes, a level
 * letter, one to five kind letters, server and client texts, and optional argument, result and
 * extension definitions. The node can render itself as description text, trace text or XML. Each
 * constructor derives the header size and id bytes from the id once. The static LASTBYTE tables
 * back validExtend_1, validExtend_2 and validExtend_3, which check an id byte by byte. A negative
 * return from one of them is the index of the list that the next level's method checks. A positive
 * return is the id assembled so far, and a zero match raises CCommException.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.StringTokenizer;

/**
 * Identity comes from CDefIntId through getDefId, which boxes pId. Instances are built from a hex
 * id string plus definition data, or from a bare int id with placeholder texts. After
 * construction, only the kinds, the texts and the extension list change.
 */
public class CDefNode extends CDefIntId implements IDescriber
{
   /**
    * Reason code given to every CCommException thrown by the validExtend methods when a byte finds
    * no usable match.
    */
   public static final int WHY_ERR_NODE_PROTOCOL = 300;
   // -------------------------------------------------------------------------------
   private static final String LIB_LASTBYTE1VAL = "LastByte_1_val";
   private static final String LIB_LASTBYTE2VAL = "LastByte_2_val";
   private static final String LIB_LASTBYTE3VAL = "LastByte_3_val";
   private static final String LIB_EXTEND2IDX = "Extend_2_idx";
   private static final String LIB_EXTEND3IDX = "Extend_3_idx";
   /**
    * The label for the list number in validExtend_1's error text, which always reports list 1
    * since the root level has only one real list.
    */
   private static final String LIB_LISTEXT1 = "LIST_EXT_1";
   // LASTBYTE_xxx : bit 24 = noeud etendu, bits 16-23 = index de la liste du niveau suivant,
   // bits 0-7 = valeur de l'octet
   private final static int LASTBYTE_ND_RCN = 0x000000;

   /**
    * The full 24-bit public ids split as first byte (bits 16-23), second byte (bits 8-15) and
    * third byte (bits 0-7). Their private LASTBYTE twins hold only the byte that is checked at the
    * level where the id ends.
    */
   public final static int ND_RCN = 0x000000;

   /**
    * Decodes as flag 1, index 1, value 0x0E. So a first byte of 0x0E matches here and sends the
    * second byte to LIST_EXT_2[1], which is EXTENDS_OF_NDEXT_2.
    */
   private final static int LASTBYTE_NDEXT = 0x0101000E;

   /**
    * Only the first byte is set, so calcHeaderSize gives 4 and the id takes one byte.
    */
   public final static int NDEXT = 0x0E0000;

   /**
    * Flag 1, index 1, value 0x01. The same number appears as a literal at the head of
    * EXTENDS_OF_NDEXT_2, so a second byte of 0x01 under 0x0E sends the third byte to
    * LIST_EXT_3[1].
    */
   private final static int LASTBYTE_NDOPEN = 0x01010001;

   /**
    * The second byte is set and the third is zero, so the header size is 5 and the id takes two
    * bytes.
    */
   public final static int NDOPEN = 0x0E0100;

   /**
    * Plain entries from here on carry only the byte value, with no flag and no index. These values
    * are the third bytes of the 0x0E01xx ids just below them, and they are matched inside
    * EXTENDS_OF_NDOPEN_3.
    */
   private final static int LASTBYTE_NDDEB = 0x000001;

   public final static int NDDEB = 0x0E0101;

   private final static int LASTBYTE_NDOFENB = 0x000002;

   public final static int NDOFENB = 0x0E0102;

   private final static int LASTBYTE_NDOFENH = 0x000003;

   public final static int NDOFENH = 0x0E0103;

   private final static int LASTBYTE_NDOFENA = 0x000004;

   public final static int NDOFENA = 0x0E0104;

   private final static int LASTBYTE_NDOFENP = 0x000005;

   public final static int NDOFENP = 0x0E0105;

   private final static int LASTBYTE_NDODIAG = 0x000006;

   public final static int NDODIAG = 0x0E0106;

   private final static int LASTBYTE_NDODGSB = 0x000007;

   public final static int NDODGSB = 0x0E0107;

   private final static int LASTBYTE_NDOBOXI = 0x000008;

   /**
    * One of the ids that isNodeWaitUser reports as waiting on the user. It decodes through 0x0E,
    * then 0x01, then 0x08 via all three validExtend levels.
    */
   public final static int NDOBOXI = 0x0E0108;

   private final static int LASTBYTE_NDOBOXE = 0x00000a;

   public final static int NDOBOXE = 0x0E010a;

   private final static int LASTBYTE_NDOBOXW = 0x00000b;

   public final static int NDOBOXW = 0x0E010b;

   private final static int LASTBYTE_NDOBOXQ = 0x00000c;

   public final static int NDOBOXQ = 0x0E010c;

   private final static int LASTBYTE_NDOBOXS = 0x00000d;

   public final static int NDOBOXS = 0x0E010d;

   private final static int LASTBYTE_NDOBOUT = 0x000014;

   public final static int NDOBOUT = 0x0E0114;

   private final static int LASTBYTE_NDOTBL = 0x000015;

   public final static int NDOTBL = 0x0E0115;

   private final static int LASTBYTE_NDOCTB = 0x000016;

   public final static int NDOCTB = 0x0E0116;

   private final static int LASTBYTE_NDOGRD = 0x000017;

   public final static int NDOGRD = 0x0E0117;

   private final static int LASTBYTE_NDOBRD = 0x000018;

   public final static int NDOBRD = 0x0E0118;

   private final static int LASTBYTE_NDOCMB = 0x000019;

   public final static int NDOCMB = 0x0E0119;

   private final static int LASTBYTE_NDOFRM = 0x00001a;

   public final static int NDOFRM = 0x0E011a;

   private final static int LASTBYTE_NDOBOG = 0x00001b;

   public final static int NDOBOG = 0x0E011b;

   private final static int LASTBYTE_NDOONG = 0x00001c;

   public final static int NDOONG = 0x0E011c;

   private final static int LASTBYTE_NDOCSX = 0x00001d;

   public final static int NDOCSX = 0x0E011d;

   private final static int LASTBYTE_NDCREUX = 0x00001e;

   public final static int NDCREUX = 0x0E011e;

   private final static int LASTBYTE_NDOBPG = 0x00001f;

   public final static int NDOBPG = 0x0E011f;

   private final static int LASTBYTE_NDOIMG = 0x000020;

   public final static int NDOIMG = 0x0E0120;

   private final static int LASTBYTE_NDOLST = 0x000021;

   public final static int NDOLST = 0x0E0121;

   private final static int LASTBYTE_NDOCLS = 0x000022;

   public final static int NDOCLS = 0x0E0122;

   private final static int LASTBYTE_NDOLLS = 0x000023;

   public final static int NDOLLS = 0x0E0123;

   private final static int LASTBYTE_NDOJLB = 0x000024;

   public final static int NDOJLB = 0x0E0124;

   private final static int LASTBYTE_NDOPFN = 0x000025;

   public final static int NDOPFN = 0x0E0125;

   private final static int LASTBYTE_NDOFML = 0x000027;

   public final static int NDOFML = 0x0E0127;

   private final static int LASTBYTE_NDOFLD = 0x000028;

   public final static int NDOFLD = 0x0E0128;

   private final static int LASTBYTE_NDOARB = 0x000029;

   public final static int NDOARB = 0x0E0129;

   private final static int LASTBYTE_NDOCAR = 0x00002a;

   public final static int NDOCAR = 0x0E012a;

   private final static int LASTBYTE_NDOLAR = 0x00002b;

   public final static int NDOLAR = 0x0E012b;

   private final static int LASTBYTE_NDOTXSC = 0x000047;

   public final static int NDOTXSC = 0x0E0147;

   private final static int LASTBYTE_NDACV = 0x000051;

   public final static int NDACV = 0x0E0151;

   private final static int LASTBYTE_NDOWIN = 0x000057;

   public final static int NDOWIN = 0x0E0157;

   private final static int LASTBYTE_NDOMNCO = 0x00005e;

   public final static int NDOMNCO = 0x0E015e;

   private final static int LASTBYTE_NDOMENC = 0x00005f;

   public final static int NDOMENC = 0x0E015f;

   private final static int LASTBYTE_NDOMNAO = 0x000060;

   public final static int NDOMNAO = 0x0E0160;

   private final static int LASTBYTE_NDOMNBO = 0x000061;

   public final static int NDOMNBO = 0x0E0161;

   private final static int LASTBYTE_NDOMENA = 0x000062;

   public final static int NDOMENA = 0x0E0162;

   private final static int LASTBYTE_NDOMENB = 0x000063;

   public final static int NDOMENB = 0x0E0163;

   /**
    * The third-level list reached under 0x0E then 0x01. It lists the byte values as literals
    * instead of the LASTBYTE names, so a new 0x0E01xx node needs its byte added here by hand. No
    * entry has the extension flag, so every match here ends the id.
    */
   private final static int[] EXTENDS_OF_NDOPEN_3 = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x0a, 0x0b, 0x0c, 0x0d, 0x14, 0x15, 0x16, 0x17,
      0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x27, 0x28, 0x29, 0x2a, 0x2b, 0x47, 0x51, 0x57, 0x5e, 0x5f,
      0x60, 0x61, 0x62, 0x63 };

   /**
    * The low byte values repeat across levels; 0x02 is also LASTBYTE_NDOFENB. This does not clash,
    * because validLastByte only searches the one list chosen by the index from the level above.
    */
   private final static int LASTBYTE_ND_RAT = 0x000002;

   /**
    * Worked decode: validExtend_1 on 0x0E returns -1. Then validExtend_2 with index 1 and byte
    * 0x02 matches a plain 0x02 and returns (0x0E << 16) + (0x02 << 8) = 0x0E0200, which is this
    * id.
    */
   public final static int ND_RAT = 0x0E0200;

   private final static int LASTBYTE_ND_EVT = 0x000003;

   public final static int ND_EVT = 0x0E0300;

   private final static int LASTBYTE_NDTBLK = 0x000004;

   public final static int NDTBLK = 0x0E0400;

   private final static int LASTBYTE_NDSUPLI = 0x00000a;

   public final static int NDSUPLI = 0x0E0a00;

   private final static int LASTBYTE_NDINSLI = 0x00000b;

   public final static int NDINSLI = 0x0E0b00;

   private final static int LASTBYTE_NDSATAN = 0x00000c;

   public final static int NDSATAN = 0x0E0c00;

   private final static int LASTBYTE_ND_CLF = 0x000014;

   public final static int ND_CLF = 0x0E1400;

   private final static int LASTBYTE_ND_CLT = 0x000015;

   public final static int ND_CLT = 0x0E1500;

   private final static int LASTBYTE_NDDTOB = 0x000016;

   public final static int NDDTOB = 0x0E1600;

   private final static int LASTBYTE_ND_REB = 0x000019;

   public final static int ND_REB = 0x0E1900;

   private final static int LASTBYTE_ND_NAP = 0x00001a;

   public final static int ND_NAP = 0x0E1a00;

   private final static int LASTBYTE_NDGIST = 0x00001e;

   public final static int NDGIST = 0x0E1e00;

   private final static int LASTBYTE_NDCHGR = 0x00001f;

   public final static int NDCHGR = 0x0E1f00;

   private final static int LASTBYTE_NDMIST = 0x000020;

   public final static int NDMIST = 0x0E2000;

   private final static int LASTBYTE_NDCTSU = 0x000022;

   public final static int NDCTSU = 0x0E2200;

   private final static int LASTBYTE_ND_DCL = 0x000024;

   public final static int ND_DCL = 0x0E2400;

   private final static int LASTBYTE_ND_FCL = 0x000025;

   public final static int ND_FCL = 0x0E2500;

   private final static int LASTBYTE_NDAFTB = 0x000026;

   public final static int NDAFTB = 0x0E2600;

   private final static int LASTBYTE_NDRZLS = 0x000027;

   public final static int NDRZLS = 0x0E2700;

   private final static int LASTBYTE_NDGLLS = 0x000028;

   public final static int NDGLLS = 0x0E2800;

   private final static int LASTBYTE_NDULLS = 0x000029;

   public final static int NDULLS = 0x0E2900;

   private final static int LASTBYTE_NDRZAR = 0x00002d;

   public final static int NDRZAR = 0x0E2d00;

   private final static int LASTBYTE_NDGLAR = 0x00002e;

   public final static int NDGLAR = 0x0E2e00;

   private final static int LASTBYTE_ND_DCA = 0x00002f;

   public final static int ND_DCA = 0x0E2f00;

   private final static int LASTBYTE_ND_FCA = 0x000030;

   public final static int ND_FCA = 0x0E3000;

   private final static int LASTBYTE_NDULAR = 0x000031;

   public final static int NDULAR = 0x0E3100;

   private final static int LASTBYTE_NDCHTIT = 0x000032;

   public final static int NDCHTIT = 0x0E3200;

   private final static int LASTBYTE_NDCTIT = 0x000033;

   public final static int NDCTIT = 0x0E3300;

   private final static int LASTBYTE_NDCSTL = 0x000034;

   public final static int NDCSTL = 0x0E3400;

   private final static int LASTBYTE_NDACTOBJ = 0x00003c;

   public final static int NDACTOBJ = 0x0E3c00;

   private final static int LASTBYTE_NDFIMG = 0x00003f;

   public final static int NDFIMG = 0x0E3f00;

   private final static int LASTBYTE_NDACTOP = 0x000040;

   public final static int NDACTOP = 0x0E4000;

   private final static int LASTBYTE_NDAJLB = 0x000042;

   public final static int NDAJLB = 0x0E4200;

   private final static int LASTBYTE_NDCHFM = 0x000043;

   public final static int NDCHFM = 0x0E4300;

   private final static int LASTBYTE_NDDSLB = 0x000044;

   public final static int NDDSLB = 0x0E4400;

   private final static int LASTBYTE_NDCOPMENU = 0x000047;

   public final static int NDCOPMENU = 0x0E4700;

   private final static int LASTBYTE_NDIHLP = 0x000048;

   public final static int NDIHLP = 0x0E4800;

   private final static int LASTBYTE_NDITTP = 0x000049;

   public final static int NDITTP = 0x0E4900;

   private final static int LASTBYTE_NDCHLP = 0x00004a;

   public final static int NDCHLP = 0x0E4a00;

   private final static int LASTBYTE_NDCTTP = 0x00004b;

   public final static int NDCTTP = 0x0E4b00;

   /**
    * The second-level list under first byte 0x0E, at LIST_EXT_2[1]. Only its first entry carries
    * the extension flag. Every other value ends the id at two bytes. Like the other level lists,
    * it holds literals that must be kept in step with the LASTBYTE names above.
    */
   private final static int[] EXTENDS_OF_NDEXT_2 = { 0x01010001, 0x02, 0x03, 0x04, 0x0a, 0x0b, 0x0c, 0x14, 0x15, 0x16, 0x19, 0x1a, 0x1e, 0x1f, 0x20, 0x22,
      0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2d, 0x2e, 0x2f, 0x30, 0x31, 0x32, 0x33, 0x34, 0x3c, 0x3f, 0x40, 0x42, 0x43, 0x44, 0x47, 0x48, 0x49, 0x4a,
      0x4b };

   /**
    * Flag 1, index 2, value 0x11. A first byte of 0x11 therefore continues in LIST_EXT_2[2], which
    * is EXTENDS_OF_ND_CMVD_2.
    */
   private final static int LASTBYTE_ND_CMVD = 0x01020011;

   public final static int ND_CMVD = 0x110000;

   private final static int LASTBYTE_ND_INT = 0x000005;

   public final static int ND_INT = 0x110500;

   private final static int LASTBYTE_NDSYSTEM = 0x00000a;

   public final static int NDSYSTEM = 0x110a00;

   private final static int LASTBYTE_NDEXECI = 0x00000b;

   public final static int NDEXECI = 0x110b00;

   private final static int LASTBYTE_ND_ICL = 0x000010;

   public final static int ND_ICL = 0x111000;

   private final static int LASTBYTE_ND_CRD = 0x000011;

   public final static int ND_CRD = 0x111100;

   private final static int LASTBYTE_NDINED = 0x000012;

   public final static int NDINED = 0x111200;

   private final static int LASTBYTE_NDEDBK = 0x000013;

   public final static int NDEDBK = 0x111300;

   private final static int LASTBYTE_NDAFRE = 0x000015;

   public final static int NDAFRE = 0x111500;

   private final static int LASTBYTE_NDPKLS = 0x000017;

   public final static int NDPKLS = 0x111700;

   private final static int LASTBYTE_NDPKAR = 0x000018;

   public final static int NDPKAR = 0x111800;

   private final static int LASTBYTE_NDCHCR = 0x000043;

   public final static int NDCHCR = 0x114300;

   private final static int LASTBYTE_NDCHVL = 0x000046;

   public final static int NDCHVL = 0x114600;

   private final static int LASTBYTE_NDCHVB = 0x000047;

   public final static int NDCHVB = 0x114700;

   /**
    * The second-level list under 0x11. For example, byte 0x05 here gives (0x11 << 16) + (0x05 <<
    * 8) = 0x110500, which is ND_INT.
    */
   private final static int[] EXTENDS_OF_ND_CMVD_2 = { 0x05, 0x0a, 0x0b, 0x10, 0x11, 0x12, 0x13, 0x15, 0x17, 0x18, 0x43, 0x46, 0x47 };

   /**
    * Flag 1, index 3, value 0x12. A first byte of 0x12 continues in LIST_EXT_2[3], which is
    * EXTENDS_OF_NDIMPR_2.
    */
   private final static int LASTBYTE_NDIMPR = 0x01030012;

   public final static int NDIMPR = 0x120000;

   private final static int LASTBYTE_NDOUVIMP = 0x000001;

   public final static int NDOUVIMP = 0x120100;

   private final static int LASTBYTE_ND_IMF = 0x000002;

   public final static int ND_IMF = 0x120200;

   private final static int LASTBYTE_NDOMSG = 0x000005;

   public final static int NDOMSG = 0x120500;

   private final static int LASTBYTE_NDGTDT = 0x000006;

   public final static int NDGTDT = 0x120600;

   private final static int LASTBYTE_NDGTIM = 0x000007;

   public final static int NDGTIM = 0x120700;

   private final static int LASTBYTE_ND_OCX = 0x000008;

   public final static int ND_OCX = 0x120800;

   private final static int LASTBYTE_ND_IHM = 0x000009;

   public final static int ND_IHM = 0x120900;

   private final static int LASTBYTE_ND_LIM = 0x00000a;

   public final static int ND_LIM = 0x120a00;

   private final static int LASTBYTE_ND_GFD = 0x00000b;

   public final static int ND_GFD = 0x120b00;

   private final static int LASTBYTE_ND_SLF = 0x00000c;

   public final static int ND_SLF = 0x120c00;

   private final static int LASTBYTE_ND_ASK = 0x00000d;

   public final static int ND_ASK = 0x120d00;

   private final static int LASTBYTE_ND_IMC = 0x000063;

   public final static int ND_IMC = 0x126300;

   private final static int LASTBYTE_ND_IMSTATE = 0x00007b;

   public final static int ND_IMSTATE = 0x127b00;

   private final static int LASTBYTE_ND_IMRESULT = 0x00007c;

   public final static int ND_IMRESULT = 0x127c00;

   /**
    * The second-level list under 0x12. Its position in LIST_EXT_2 must stay at index 3 to agree
    * with LASTBYTE_NDIMPR.
    */
   private final static int[] EXTENDS_OF_NDIMPR_2 = { 0x01, 0x02, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x63, 0x7b, 0x7c };

   /**
    * Flag 1, index 4, value 0x13. A first byte of 0x13 continues in LIST_EXT_2[4].
    */
   private final static int LASTBYTE_NDSPGM = 0x01040013;

   public final static int NDSPGM = 0x130000;

   private final static int LASTBYTE_NDRESULT = 0x000001;

   /**
    * isNodeWaitUser counts this id as waiting only when the remote version passed in is below
    * 150009.
    */
   public final static int NDRESULT = 0x130100;

   /**
    * The only second-level byte accepted under 0x13 is 0x01, which gives 0x130100.
    */
   private final static int[] EXTENDS_OF_NDSPGM_2 = { 0x01 };

   /**
    * The root list checked by validExtend_1. It holds 0 and four flagged entries, and no plain
    * nonzero value. So a nonzero match at this level always returns -1, -2, -3 or -4, never a
    * finished id.
    */
   private final static int[] EXTENDS_OF_ROOT_1 = { LASTBYTE_ND_RCN, LASTBYTE_NDEXT, LASTBYTE_ND_CMVD, LASTBYTE_NDIMPR, LASTBYTE_NDSPGM };

   /**
    * Slot 0 is a placeholder {0}. A list reached through index 0 would come back as -0, which
    * equals 0, the no-match reply. Real lists therefore start at index 1.
    */
   private final static int[][] LIST_EXT_1 = { { 0 }, EXTENDS_OF_ROOT_1, };

   /**
    * The order of these lists is part of the encoding. Position n must be the list named by index
    * n in the root entries, so inserting or reordering here changes how ids decode.
    */
   private final static int[][] LIST_EXT_2 = { { 0 }, EXTENDS_OF_NDEXT_2, EXTENDS_OF_ND_CMVD_2, EXTENDS_OF_NDIMPR_2, EXTENDS_OF_NDSPGM_2, };

   /**
    * Index 1 is EXTENDS_OF_NDOPEN_3, the list named by the flagged 0x01 entry of
    * EXTENDS_OF_NDEXT_2.
    */
   private final static int[][] LIST_EXT_3 = { { 0 }, EXTENDS_OF_NDOPEN_3, };

   /**
    * Groups the three per-level tables so that level n sits at index n, with a placeholder at 0.
    */
   final static int[][][] LIST_EXT_OF_LEVEL = { { { 0 } }, LIST_EXT_1, LIST_EXT_2, LIST_EXT_3, };

   /**
    * One-letter kind codes that getKindDefInString returns for the matching kind characters below.
    * Any other character maps to "?".
    */
   private final static String NODE_EXTENSION = "E";
   private final static String NODE_SCREEN_DEF = "S";
   private final static String NODE_INTERACT = "I";
   private final static String NODE_CLIENT = "C";
   private final static String NODE_ADXD = "A";
   private final static String NODE_X3IMP = "X";
   private final static String NODE_UNKNOWN = "?";
   // -------------------------------------------------------------------------------
   static final char NODE_EXTENSION_CHAR = 'E';
   static final char NODE_SCREEN_DEF_CHAR = 'S';
   static final char NODE_INTERACT_CHAR = 'I';
   static final char NODE_CLIENT_CHAR = 'C';
   static final char NODE_ADXD_CHAR = 'A';
   static final char NODE_X3IMP_CHAR = 'X';
   static final char NODE_UNKNOWN_CHAR = '?';
   // -------------------------------------------------------------------------------
   static final char NODE_LEVEL_REQUEST = 'R';
   static final char NODE_LEVEL_WINDOW = 'W';
   static final char NODE_LEVEL_CLIENT = 'C';
   // -------------------------------------------------------------------------------
   private final static String NODE_EXTENSION_LIB = "Extension";
   private final static String NODE_SCREEN_DEF_LIB = "DefineScreen";
   private final static String NODE_INTERACT_LIB = "Interactiv";
   private final static String NODE_CLIENT_LIB = "FromClient";
   private final static String NODE_ADXD_LIB = "ToAdxd";
   private final static String NODE_X3IMP_LIB = "ToX3Imp";
   private final static String NODE_UNKNOWN_LIB = "???";
   // -------------------------------------------------------------------------------
   static final String UNKNOWN = "???";
   public static final int DUMMY = 0xFFFFFF;
   // -------------------------------------------------------------------------------
   static final String DUMMY_EXT = ".x__{__}";
   // -------------------------------------------------------------------------------
   private final static String KIND_SEPARATOR = ",";
   private final static String KIND_EXTEND_SEPARATOR = "-";
   // -------------------------------------------------------------------------------
   static final String ELEMENTS_START_LIB = " elems=[";
   static final String ELEMENTS_END_LIB = "]";
   static final String HAS_ARGS_LIB = "hasArg";
   static final String NB_ARGS_LIB = "NbArgs";
   static final String HAS_RESULT_LIB = "hasResult";
   static final String HAS_EXTEND_LIB = "hasExtend";
   // -------------------------------------------------------------------------------
   public static final int NODEID_LIB_LENGTH = 10;
   // -------------------------------------------------------------------------------
   private int pId;
   /**
    * The first character of the level string. isNodeLevelRequest, isNodeLevelWindow and
    * isNodeLevelClient compare it to R, W and C. The int constructor never sets it, so it stays
    * the char zero there.
    */
   private char pLevel;
   /**
    * The hex text of the id. The string constructor keeps the caller's text as is. The int
    * constructor builds it with decodedNodeIdInHexString, which is uppercase without leading
    * zeros.
    */
   private String pHexId;
   /**
    * Three prefix bytes plus one, two or three id bytes. See calcHeaderSize.
    */
   private int pHeaderSize;
   /**
    * The number of id bytes, from 1 to 3. It is also the length of pBytesId.
    */
   private int pIdSize;
   /**
    * Built once by initBytesId and handed out as is by getIdInBytes, so writes to the returned
    * array change this node.
    */
   private byte[] pBytesId;
   /**
    * Set only by the string constructor. It is null for nodes built from an int id.
    */
   private String pLibId;
   /**
    * Only the first pNbKind entries count for the loops. getKind reads slot 0 regardless.
    */
   private char[] pKind = new char[5]; // Limite a 5 ...
   /**
    * The count of kind letters stored by the last setKind. It can be 0 when the kind string has no
    * tokens.
    */
   private int pNbKind = 0;
   /**
    * The int constructor sets "???". The string constructor leaves it null until setServDescr is
    * called, which is why hasServerDescription can be false.
    */
   private String pServerDescription = null;
   private String pClientDescription = null;
   private String pClientPrototype = null;
   private String pClientFunctionId;
   /**
    * When present, this supplies the unmarshalling id, the argument definitions and the result
    * definitions, all copied into the fields below by the string constructor. It also supplies the
    * XML for arguments and results.
    */
   private CDefUnMarshFunc pDefNodeUnMarshFunc;
   private String pUnMarshFuncId;

   /**
    * Null means no argument definition, and getNbArgs and the descriptions then report 0. A
    * non-null but empty definition still counts for hasDefinitionArgs.
    */
   private CDefNodeArgs pDefinitionArgs = null;
   private CDefNodeReply pDefinitionResult = null;
   private CDefNodeExtends pDefinitionExtends = null;
   // -------------------------------------------------------------------------------
   private final static int SIZE_OF_PREFIX = 3;
   /**
    * Keeps one byte after a shift. For example, (0x0E0108 >> 8) & MASK is 0x01.
    */
   private final static int MASK = 0xFF;
   // -------------------------------------------------------------------------------
   static final String MESS_ERROR_CANTDECODE = "Communication protocol error. Can't decode NodeId.";
   static final String MESS_ERROR_DOESNT_MATCH = " byte does'nt match.";
   static final String MESS_ERROR_DOESNT_MATCH_1 = "First byte does'nt match.";
   static final String MESS_ERROR_DOESNT_MATCH_2 = "Second byte does'nt match.";
   static final String MESS_ERROR_DOESNT_MATCH_3 = "Third byte does'nt match.";
   // -------------------------------------------------------------------------------

   CDefNode(int aId)
   {
      // The int constructor fills only what can be derived from the id. Texts, the kind and the
      // unmarshalling id get "???" placeholders. Level, library id and definitions stay unset.
      pHexId = decodedNodeIdInHexString(aId);

      pId = aId;
      // The header size must be computed before pIdSize, which is derived from it, and pIdSize
      // must be known before the byte array can be sized.
      pHeaderSize = calcHeaderSize(pId);
      pIdSize = pHeaderSize - SIZE_OF_PREFIX;
      pBytesId = initBytesId(pIdSize, pId);

      // Stores the single kind '?', so pNbKind is 1 and getKindExtendedInString yields "?-???".
      setKind(NODE_UNKNOWN);
      pUnMarshFuncId = UNKNOWN;
      pServerDescription = "???";
      pClientFunctionId = "???";
   }

   // -------------------------------------------------------------------------------
   private static byte[] initBytesId(int aIdSize, int aId)
   {
      // Takes the bytes from the top down, keeping only as many as the header size allowed. For
      // 0x0E0108 with size 3 this gives {0x0E, 0x01, 0x08}. For 0x0E0200 with size 2 it gives
      // {0x0E, 0x02}, dropping the zero third byte.
      byte[] wBytesId = new byte[aIdSize];

      wBytesId[0] = (byte) ((aId >> 16) & MASK);

      // The second and third bytes are written only when the size leaves room for them. A size of
      // 0 or less, which calcHeaderSize cannot produce, would fail on the first write.
      if (aIdSize > 1)
      {
         wBytesId[1] = (byte) ((aId >> 8) & MASK);

         if (aIdSize > 2)
            wBytesId[2] = (byte) (aId & MASK);
      }

      return wBytesId;
   }

   // -------------------------------------------------------------------------------

   public CDefNode(String aHexId, String aLibId, String aLevel, String aKind, CDefUnMarshFunc aDefNodeUnMarshFunc, String aWinFunction)
   {
      // The hex text is kept as given and also parsed base 16. A string that is not valid hex
      // throws NumberFormatException, and a null level or an empty level throws on charAt(0).
      pHexId = aHexId;
      pId = Integer.parseInt(aHexId, 16);
      pHeaderSize = calcHeaderSize(pId);
      pIdSize = pHeaderSize - SIZE_OF_PREFIX;
      pBytesId = initBytesId(pIdSize, pId);
      pLevel = aLevel.charAt(0);
      pLibId = aLibId;
      // ---
      setKind(aKind);
      // pClientFunctionId takes the value of the aWinFunction parameter; this is the field
      // rendered as "x3func" in descriptions and XML.
      pClientFunctionId = aWinFunction;
      // ---
      if (aDefNodeUnMarshFunc != null)
      {
         pDefNodeUnMarshFunc = aDefNodeUnMarshFunc;

         // Without an unmarshalling definition, pUnMarshFuncId stays null and pDefinitionArgs and
         // pDefinitionResult stay null as well. The descriptions then show a null unmarsh id and
         // zero arguments.
         pUnMarshFuncId = aDefNodeUnMarshFunc.getId();
         pDefinitionArgs = aDefNodeUnMarshFunc.getDefinitionArgs();
         pDefinitionResult = aDefNodeUnMarshFunc.getDefinitionResult();
      }
   }

   // -------------------------------------------------------------------------------
   public void addDefinitionExtend(String aType, String aInfo)
   {
      // The extension list is created on the first call only, so hasDefinitionExtends stays false
      // for nodes that never get an extend. Later calls append to the same list in call order.
      if (pDefinitionExtends == null)
      pDefinitionExtends = new CDefNodeExtends();

      pDefinitionExtends.addExtend(new CDefNodeExtend(aType, aInfo));
   }

   // -------------------------------------------------------------------------------

   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB)
   {
      // The decoded text comes from the id, not from pHexId. Both are shown because, for the
      // string constructor, pHexId keeps the caller's spelling.
      CStringFacilities.addInStringDescr(aSB, "hex", pHexId);
      CStringFacilities.addInStringDescr(aSB, "decoded", decodedNodeIdInInfoString(pId));
      CStringFacilities.addInStringDescr(aSB, "level", pLevel);
      CStringFacilities.addInStringDescr(aSB, "lib", pLibId);
      CStringFacilities.addInStringDescr(aSB, "kind", getKindExtendedInString());
      CStringFacilities.addInStringDescr(aSB, "unmarsh", pUnMarshFuncId);
      CStringFacilities.addInStringDescr(aSB, "x3func", pClientFunctionId);
      // Reports 0 when there is no argument definition instead of failing on a null. This matches
      // getNbArgs.
      CStringFacilities.addInStringDescr(aSB, "NbArgs", (pDefinitionArgs != null) ? pDefinitionArgs.size() : 0);

      if (hasDefinitionArgs())
         pDefinitionArgs.addDescrInSB(aSB);

      if (hasDefinitionResult())
         pDefinitionResult.addDescrInSB(aSB);

      if (hasDefinitionExtends())
         pDefinitionExtends.addDescrInSB(aSB);

      return aSB;
   }

   // -------------------------------------------------------------------------------

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
   {
      // The trace version of addDescrInSB, with the same fields in the same order. The string
      // values are wrapped in one-element arrays for appendDescr.
      aTB.appendDescr("hex", new String[]
         { pHexId });
      aTB.appendDescr("decoded", new String[]
         { decodedNodeIdInInfoString(pId) });
      aTB.appendDescr("level", pLevel);
      aTB.appendDescr("lib", new String[]
         { pLibId });
      aTB.appendDescr("kind", new String[]
         { getKindExtendedInString() });
      aTB.appendDescr("unmarsh", new String[]
         { pUnMarshFuncId });
      aTB.appendDescr("x3func", new String[]
         { pClientFunctionId });
      aTB.appendDescr("NbArgs", (pDefinitionArgs != null) ? pDefinitionArgs.size() : 0);

      if (hasDefinitionArgs())
         pDefinitionArgs.addDescrInTB(aTB);

      if (hasDefinitionResult())
         pDefinitionResult.addDescrInTB(aTB);

      if (hasDefinitionExtends())
         pDefinitionExtends.addDescrInTB(aTB);

      return aTB;
   }

   // -------------------------------------------------------------------------------  

   public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB)
   {
      // A short trace form: the function id, then a bracketed list naming only the parts that are
      // present.
      aTB.appendDescr("x3func", new String[]
         { pClientFunctionId });
      // ---
      boolean wHasElement = false; // Les elements ont ete affiches ...
      // Example results: two arguments and a result give " elems=[hasArg:2,hasResult]", and a bare
      // node gives " elems=[]".
      aTB.append(ELEMENTS_START_LIB);
      // ---
      if (pDefinitionArgs != null && pDefinitionArgs.size() > 0)
      {
         // Unlike hasDefinitionArgs, this also requires a size above 0, so an empty argument
         // definition is left out.
         aTB.append(HAS_ARGS_LIB).append(':').append(pDefinitionArgs.size());
         wHasElement = true;
      }
      // ---
      if (hasDefinitionResult())
      {
         // wHasElement puts a comma only between entries, never before the first one.
         if (wHasElement)
            aTB.append(',');

         aTB.append(HAS_RESULT_LIB);
         wHasElement = true;
      }
      // ---
      if (hasDefinitionExtends())
      {
         if (wHasElement)
            aTB.append(',');

         aTB.append(HAS_EXTEND_LIB);
         wHasElement = true;
      }
      // ---
      aTB.append(ELEMENTS_END_LIB);
      // ---
      return aTB;
   }

   // -------------------------------------------------------------------------------
   StringBuilder addXmlViewInBuffer(StringBuilder aSB)
   {
      // Writes one defnode element. The attributes come first, then serverdescr, then the
      // unmarshalling function's own XML, then clientdescr and clientproto only when they are set.
      aSB.append('<');
      aSB.append("defnode");
      CStringFacilities.addInStringAttributs(aSB, "hex", pHexId);
      CStringFacilities.addInStringAttributs(aSB, "decoded", decodedNodeIdInInfoString(pId));
      CStringFacilities.addInStringAttributs(aSB, "level", pLevel);
      CStringFacilities.addInStringAttributs(aSB, "lib", pLibId);
      CStringFacilities.addInStringAttributs(aSB, "kind", getKindExtendedInString());
      CStringFacilities.addInStringAttributs(aSB, "unmarsh", pUnMarshFuncId);
      CStringFacilities.addInStringAttributs(aSB, "x3func", pClientFunctionId);
      aSB.append('>');

      // Description serveur
      aSB.append('<');
      aSB.append("serverdescr");
      aSB.append('>');
      // Appended as stored. For a node from the string constructor without setServDescr,
      // StringBuilder writes the text "null" here.
      aSB.append(pServerDescription);
      aSB.append('<');
      aSB.append('/');
      aSB.append("serverdescr");
      aSB.append('>');

      // Arguments et Resultat
      if (pDefNodeUnMarshFunc != null)
      pDefNodeUnMarshFunc.addXmlViewInBuffer(aSB);

      // Description client -> Ajoutee si non vide
      if (hasClientDescription())
      {
         aSB.append('<');
         aSB.append("clientdescr");
         aSB.append('>');
         // Only the client description goes through CXmlFacilities.stringToXmlValue. The server
         // description and the prototype are written exactly as they were stored.
         aSB.append(CXmlFacilities.stringToXmlValue(pClientDescription));
         aSB.append('<');
         aSB.append('/');
         aSB.append("clientdescr");
         aSB.append('>');
      }

      // Prototype client -> Ajoutee si non vide
      if (hasClientPrototype())
      {
         aSB.append('<');
         aSB.append("clientproto");
         aSB.append('>');
         // Only the client description goes through CXmlFacilities.stringToXmlValue; the prototype
         // is written as stored.
         aSB.append(pClientPrototype);
         aSB.append('<');
         aSB.append('/');
         aSB.append("clientproto");
         aSB.append('>');
      }

      aSB.append('<');
      aSB.append('/');
      aSB.append("defnode");
      aSB.append('>');

      return aSB;
   }

   // -------------------------------------------------------------------------------
   private static int calcHeaderSize(int aNodeId)
   {
      // The size starts at 4 for a one-byte id and grows by one for each lower byte in use. The
      // third byte counts only when the second is set, so 0x0E0108 gives 6, 0x0E0200 gives 5, and
      // 0x0E0000 gives 4.
      int wHeaderSize = 4;

      if ((aNodeId & 0xFF00) != 0)
      {
         wHeaderSize++;

         // A zero second byte with a nonzero third byte stays at 4. initBytesId would then keep
         // only the first byte.
         if ((aNodeId & 0xFF) != 0)
            wHeaderSize++;

      }

      return wHeaderSize;
   }

   // -------------------------------------------------------------------------------
   static String decodedNodeIdInHexString(int aNodeId)
   {
      // Integer.toHexString adds no leading zeros. So 0x0E0108 becomes "E0108", not "0E0108".
      return Integer.toHexString(aNodeId).toUpperCase();
   }

   // -------------------------------------------------------------------------------
   static String decodedNodeIdInInfoString(int aNodeId)
   {
      // Each byte is printed through CBytesFacilities.addByte2HexaInSB and then as a decimal
      // number in braces. The decimal is padded to two digits below 10. For 0x0E0200 the decimals
      // read "{14}" and "{02}", and DUMMY_EXT stands in for the zero third byte.
      StringBuilder wSB = new StringBuilder(48);

      int MASK = 0xFF;

      // This local MASK has the same value as the field it hides.
      int wExt1 = (aNodeId >> 16) & MASK;
      int wExt2 = (aNodeId >> 8) & MASK;
      int wExt3 = aNodeId & MASK;

      CBytesFacilities.addByte2HexaInSB(wSB, (byte) wExt1);
      wSB.append('{');
      if (wExt1 < 10)
      wSB.append('0');
      wSB.append(wExt1).append('}');

      CBytesFacilities.addByte2HexaInSB(wSB, (byte) wExt2);
      wSB.append('{');
      if (wExt2 < 10)
      wSB.append('0');
      wSB.append(wExt2).append('}');

      // A zero third byte is shown as DUMMY_EXT rather than as a third group. Only the third byte
      // gets this treatment; a zero first or second byte still prints "{00}".
      if (wExt3 > 0)
      {
         CBytesFacilities.addByte2HexaInSB(wSB, (byte) wExt3);
         wSB.append('{');
         if (wExt3 < 10)
         wSB.append('0');
         wSB.append(wExt3).append('}');
      } else
      wSB.append(DUMMY_EXT);

      return wSB.toString();
   }

   // -------------------------------------------------------------------------------		

   public CDefNodeArgs getDefinitionArgs()
   {
      return pDefinitionArgs;
   }

   // -------------------------------------------------------------------------------		

   public int getId()
   {
      return pId;
   }

   // -------------------------------------------------------------------------------		

   @Override
   public Integer getDefId()
   {
      return pId;
   }

   // -------------------------------------------------------------------------------		

   public byte[] getIdInBytes()
   {
      // Returns the array held by this node itself.
      return pBytesId;
   }

   // -------------------------------------------------------------------------------		

   char getKind()
   {
      // Le premier kind affecte
      return pKind[0];
   }

   // -------------------------------------------------------------------------------
   /* Kind etendue de la forme : 
    * E-Extension,C-FromClient,A-ToAdxd,X-ToX3Imp,...
    */
   String getKindExtendedInString()
   {
      // Joins each stored kind as code-label pairs. For kinds "E,C,A" this gives
      // "E-Extension,C-FromClient,A-ToAdxd". With pNbKind at 0 it returns an empty string.
      StringBuilder wSB = new StringBuilder(32);
      for (int wI = 0; wI < pNbKind; wI++)
      {
         if (wI > 0)
         wSB.append(KIND_SEPARATOR);

         wSB.append(getKindDefInString(pKind[wI]));
         wSB.append(KIND_EXTEND_SEPARATOR);
         wSB.append(getKindLibInString(pKind[wI]));
      }

      return wSB.toString();
   }

   // -------------------------------------------------------------------------------		

   String getKindDefInString()
   {
      // Uses only the first stored kind. getKindExtendedInString shows all of them.
      return getKindDefInString(getKind());
   }

   String getKindDefInString(char aKind)
   {
      // Every character without a case here, including the char zero left by an empty kind string,
      // maps to "?".
      switch (aKind)
      {
         case NODE_EXTENSION_CHAR:
            return NODE_EXTENSION;

         case NODE_SCREEN_DEF_CHAR:
            return NODE_SCREEN_DEF;

         case NODE_INTERACT_CHAR:
            return NODE_INTERACT;

         case NODE_CLIENT_CHAR:
            return NODE_CLIENT;

         case NODE_ADXD_CHAR:
            return NODE_ADXD;

         case NODE_X3IMP_CHAR:
            return NODE_X3IMP;

         default:
            return NODE_UNKNOWN;
      }
   }

   // -------------------------------------------------------------------------------
   public String getKindLibInString()
   {
      return getKindLibInString(getKind());
   }

   // -------------------------------------------------------------------------------
   String getKindLibInString(char aKind)
   {
      // The same mapping as getKindDefInString, but it returns the long label. Unknown characters
      // give "???".
      switch (aKind)
      {
         case NODE_EXTENSION_CHAR:
            return NODE_EXTENSION_LIB;

         case NODE_SCREEN_DEF_CHAR:
            return NODE_SCREEN_DEF_LIB;

         case NODE_INTERACT_CHAR:
            return NODE_INTERACT_LIB;

         case NODE_CLIENT_CHAR:
            return NODE_CLIENT_LIB;

         case NODE_ADXD_CHAR:
            return NODE_ADXD_LIB;

         case NODE_X3IMP_CHAR:
            return NODE_X3IMP_LIB;

         default:
            return NODE_UNKNOWN_LIB;
      }

   }

   // -------------------------------------------------------------------------------				

   public String getDecodedIdInString()
   {
      // Always decoded from pId, whatever hex text was supplied.
      return decodedNodeIdInInfoString(pId);
   }

   // -------------------------------------------------------------------------------		

   public String getCliDescription()
   {
      return pClientDescription;
   }

   // -------------------------------------------------------------------------------		

   String getCompleteDescription()
   {
      // Joins the two texts with one space. A null part turns into the text "null" under Java
      // string concatenation.
      return pServerDescription + ' ' + pClientDescription;
   }

   // -------------------------------------------------------------------------------		

   String getDefinitionInXmlString()
   {
      // 512 is only the starting capacity. The builder grows if the XML is longer.
      return addXmlViewInBuffer(new StringBuilder(512)).toString();
   }

   // -------------------------------------------------------------------------------		

   public int getHeaderSize()
   {
      return pHeaderSize;
   }

   // -------------------------------------------------------------------------------		

   public String getHexIdInString()
   {
      return pHexId;
   }

   // -------------------------------------------------------------------------------

   public String getIdInString()
   {
      return pLibId;
   }

   // -------------------------------------------------------------------------------		

   public String getFullIdInString()
   {
      // Gives only the library and function attributes, in the form
      // CStringFacilities.addInStringAttributs writes them.
      StringBuilder wSB = new StringBuilder();
      CStringFacilities.addInStringAttributs(wSB, "lib", pLibId);
      CStringFacilities.addInStringAttributs(wSB, "x3func", pClientFunctionId);
      return wSB.toString();
   }

   // -------------------------------------------------------------------------------		

   public String getLevelInString()
   {
      return String.valueOf(pLevel);
   }

   // -------------------------------------------------------------------------------	      

   @Override
   public int getLengthOfDescr()
   {
      // An estimate used as the starting capacity by toStringDescr: 256 for this node's own fields
      // plus each nested definition's own estimate. A low value only costs buffer growth.
      int wLen = 256;

      wLen += (pDefinitionArgs != null) ? pDefinitionArgs.getLengthOfDescr() : 0;
      wLen += (pDefinitionResult != null) ? pDefinitionResult.getLengthOfDescr() : 0;
      wLen += (pDefinitionExtends != null) ? pDefinitionExtends.getLengthOfDescr() : 0;

      return wLen;
   }

   // -------------------------------------------------------------------------------	

   public int getLengthOfXml()
   {
      // The same estimate for XML text: 256 plus the nested parts.
      int wLen = 256;

      wLen += (pDefinitionArgs != null) ? pDefinitionArgs.getLengthOfXml() : 0;
      wLen += (pDefinitionResult != null) ? pDefinitionResult.getLengthOfXml() : 0;
      wLen += (pDefinitionExtends != null) ? pDefinitionExtends.getLengthOfXml() : 0;

      return wLen;
   }

   // -------------------------------------------------------------------------------
   // Pour le client -> Renvoie 0 si y a pas d'argument ...
   int getNbArgs()
   {
      // Counts an empty argument definition as 0, the same as a missing one.
      return hasDefinitionArgs() ? pDefinitionArgs.size() : 0;
   }

   // -------------------------------------------------------------------------------		

   public CDefNodeExtends getDefinitionExtends()
   {
      return pDefinitionExtends;
   }

   // -------------------------------------------------------------------------------		

   CDefNodeReply getNodeResult()
   {
      return pDefinitionResult;
   }

   // -------------------------------------------------------------------------------		

   String getServDescription()
   {
      return pServerDescription;
   }

   // -------------------------------------------------------------------------------		

   public String getClientFunctionId()
   {
      return pClientFunctionId;
   }

   // -------------------------------------------------------------------------------		

   public boolean hasDefinitionArgs()
   {
      return pDefinitionArgs != null;
   }

   // -------------------------------------------------------------------------------		

   public boolean hasClientDescription()
   {
      return pClientDescription != null;
   }

   // -------------------------------------------------------------------------------		

   public boolean hasClientPrototype()
   {
      return pClientPrototype != null;
   }

   // -------------------------------------------------------------------------------

   public boolean hasDefinitionExtends()
   {
      return pDefinitionExtends != null;
   }

   // -------------------------------------------------------------------------------

   public boolean hasDefinitionResult()
   {
      return pDefinitionResult != null;
   }

   // -------------------------------------------------------------------------------

   public boolean hasServerDescription()
   {
      return pServerDescription != null;
   }

   // -------------------------------------------------------------------------------	
   // Test si on trouve le kind demande parmi les kind du node
   boolean isKind(char aKind)
   {
      // A linear search over the stored kinds. A node can be several kinds at once, so each
      // isNode... test checks the whole list, not just the first kind.
      for (int wI = 0; wI < pNbKind; wI++)
      if (pKind[wI] == aKind)
         return true;

      return false;
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeDef()
   {
      return isKind(NODE_SCREEN_DEF_CHAR);
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeExtension()
   {
      return isKind(NODE_EXTENSION_CHAR);
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeInteract()
   {
      return isKind(NODE_INTERACT_CHAR);
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeLevel(int aLevel)
   {
      // The level is a char, so a level constant such as 'R' passed here widens to its character
      // code before the comparison.
      return pLevel == aLevel;
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeLevelRequest()
   {
      return isNodeLevel(NODE_LEVEL_REQUEST);
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeLevelWindow()
   {
      return isNodeLevel(NODE_LEVEL_WINDOW);
   }

   // -------------------------------------------------------------------------------		

   public boolean isNodeLevelClient()
   {
      return isNodeLevel(NODE_LEVEL_CLIENT);
   }

   // -------------------------------------------------------------------------------
   //Rend vrai si wait attend une entree utilisateur ....
   public boolean isNodeWaitUser(int aRemoteVers)
   {
      // Matches a fixed set of ten ids. NDRESULT is included only when aRemoteVers is below
      // 150009; for that version or above, NDRESULT returns false.
      return (pId == NDGIST) || (pId == NDSATAN) || (pId == NDOBOXI) || (pId == NDRESULT && aRemoteVers < 150009) || (pId == ND_ASK)
         || (pId == NDEXECI) || (pId == ND_REB) || (pId == ND_CLT) || (pId == NDINED) || (pId == NDEDBK);
   }

   // -------------------------------------------------------------------------------		

   void setCliDescr(String aDescr)
   {
      pClientDescription = aDescr;
   }

   // -------------------------------------------------------------------------------

   void setCliProto(String aPrototype)
   {
      pClientPrototype = aPrototype;
   }

   // -------------------------------------------------------------------------------		
   // aKindFull de la forme E,C,A,X
   void setKind(String aKindFull)
   {
      // Tokenize les elements separes par ','
      StringTokenizer wST = new StringTokenizer(aKindFull, KIND_SEPARATOR);
      // StringTokenizer skips empty tokens, so "E,,C" stores two kinds, and each token has at
      // least one character for charAt(0). Only the first character of a token is kept, so "EX" is
      // stored as 'E'.
      int wI = 0;
      while (wST.hasMoreTokens())
      {
         String wKind = wST.nextToken();
         // The array has five slots, so a sixth token throws ArrayIndexOutOfBoundsException.
         pKind[wI] = wKind.charAt(0);
         wI++;
      }
      // Entries left from an earlier, longer call stay in the array but fall outside pNbKind, so
      // the loops ignore them.
      pNbKind = wI;
   }

   // -------------------------------------------------------------------------------		

   void setServDescr(String aDescr)
   {
      pServerDescription = aDescr;
   }

   // -------------------------------------------------------------------------------

   public static int validExtend_1(ITracer aTracer, boolean aTraceThisConnOn, byte aLastByte_1_val) throws CCommException
   {
      // The root level has only the list at LIST_EXT_1[1]. A byte of 0 matches LASTBYTE_ND_RCN,
      // but its value gives 0 from validLastByte, so it reaches the exception just as an unlisted
      // byte does.
      int wLastByte = validLastByte(aTracer, aTraceThisConnOn, LIST_EXT_1[1], aLastByte_1_val);

      // With the current root list, no nonzero byte matches a plain entry, so this branch is not
      // taken.
      if (wLastByte > 0)
      return aLastByte_1_val << 16; // C'est le cas normal ...

      // Returns -1 for 0x0E, -2 for 0x11, -3 for 0x12 and -4 for 0x13. The negated value is the
      // index into LIST_EXT_2 for the second byte.
      if (wLastByte < 0)
      return wLastByte; // Noeud etendu : index de la liste suivante ...

      // Manque les autres cas possible ... On leve une exception  
      StringBuilder wSBe = new StringBuilder(128);
      // The message carries the list number and the byte in hex, so a protocol error can be traced
      // to the exact byte.
      wSBe.append(MESS_ERROR_CANTDECODE).append(' ').append(MESS_ERROR_DOESNT_MATCH_1);
      CStringFacilities.addInStringDescr(wSBe, LIB_LISTEXT1, 1);
      CStringFacilities.addInStringDescr(wSBe, LIB_LASTBYTE1VAL, CBytesFacilities.byte2Hexa(aLastByte_1_val));

      throw new CCommException(WHY_ERR_NODE_PROTOCOL, wSBe.toString());
   }

   // -------------------------------------------------------------------------------

   public static int validExtend_2(ITracer aTracer, boolean aTraceThisConnOn, byte aLastByte_1_val, int aLastByte_2_idx, byte aLastByte_2_val)
         throws CCommException
   {
      // aLastByte_2_idx is expected to be the negated return of validExtend_1. An index beyond the
      // five lists throws ArrayIndexOutOfBoundsException, and index 0 hits the placeholder {0}.
      int wLastByte = validLastByte(aTracer, aTraceThisConnOn, LIST_EXT_2[aLastByte_2_idx], aLastByte_2_val);

      // For example, first byte 0x11, index 2 and second byte 0x05 give 0x110500. The third byte
      // stays zero.
      if (wLastByte > 0)
      return (aLastByte_1_val << 16) + (aLastByte_2_val << 8); // C'est le cas normal ...

      // Only the 0x01 entry under 0x0E is flagged. It returns -1, the index into LIST_EXT_3.
      if (wLastByte < 0)
      return wLastByte; // Noeud etendu : index de la liste suivante ...

      // Manque les autres cas possible ... On leve une exception  
      StringBuilder wSBe = new StringBuilder(128);
      // Reports the first byte, the index used and the second byte, since the same second byte is
      // valid in one list and not in another.
      wSBe.append(MESS_ERROR_CANTDECODE).append(' ').append(MESS_ERROR_DOESNT_MATCH_2);
      CStringFacilities.addInStringDescr(wSBe, LIB_LASTBYTE1VAL, CBytesFacilities.byte2Hexa(aLastByte_1_val));
      CStringFacilities.addInStringDescr(wSBe, LIB_EXTEND2IDX, aLastByte_2_idx);
      CStringFacilities.addInStringDescr(wSBe, LIB_LASTBYTE2VAL, CBytesFacilities.byte2Hexa(aLastByte_2_val));

      throw new CCommException(WHY_ERR_NODE_PROTOCOL, wSBe.toString());
   }

   // -------------------------------------------------------------------------------

   public static int validExtend_3(ITracer aTracer, boolean aTraceThisConnOn, byte aLastByte_1_val, byte aLastByte_2_val, int aLastByte_3_idx,
         byte aLastByte_3_val) throws CCommException
   {
      // aLastByte_3_idx is expected to come from a negative validExtend_2 return. Only index 1
      // holds a real list; 0 is the placeholder.
      int wLastByte = validLastByte(aTracer, aTraceThisConnOn, LIST_EXT_3[aLastByte_3_idx], aLastByte_3_val);

      // For example, 0x0E, 0x01 and 0x08 give 0x0E0108, which is NDOBOXI.
      if (wLastByte > 0)
      return (aLastByte_1_val << 16) + (aLastByte_2_val << 8) + aLastByte_3_val; // C'est le cas normal ...

      if (wLastByte < 0)
      return wLastByte; // Noeud etendu : index de la liste suivante ...

      // Manque les autres cas possible ... On leve une exception  
      StringBuilder wSBe = new StringBuilder(128);
      wSBe.append(MESS_ERROR_CANTDECODE).append(' ').append(MESS_ERROR_DOESNT_MATCH_3);
      CStringFacilities.addInStringDescr(wSBe, LIB_LASTBYTE1VAL, CBytesFacilities.byte2Hexa(aLastByte_1_val));
      CStringFacilities.addInStringDescr(wSBe, LIB_LASTBYTE2VAL, CBytesFacilities.byte2Hexa(aLastByte_2_val));
      CStringFacilities.addInStringDescr(wSBe, LIB_EXTEND3IDX, aLastByte_3_idx);
      CStringFacilities.addInStringDescr(wSBe, LIB_LASTBYTE3VAL, CBytesFacilities.byte2Hexa(aLastByte_3_val));

      throw new CCommException(WHY_ERR_NODE_PROTOCOL, wSBe.toString());
   }

   // -------------------------------------------------------------------------------

   private static int validLastByte(ITracer aTracer, boolean aTraceThisConnOn, int[] aListOfLastByteStruct, int aLastByte)
   {
      // Returns the byte value on a match with a plain entry, minus the index on a match with a
      // flagged entry, and 0 when nothing matches. The first matching entry wins.
      int wMax = aListOfLastByteStruct.length;
      int wReply = 0;

      for (int wI = 0; wI < wMax; wI++)
      {
         int wLastByteStruct = aListOfLastByteStruct[wI];

         // Only the low byte of each entry is compared. Flag and index bits take no part in the
         // match.
         if ((wLastByteStruct & 0xff) == aLastByte)
         {
            // A plain entry with value 0 would return 0 here, which callers cannot tell apart from
            // no match.
            wReply = aLastByte;

            boolean wIsNodeExtended = isNodeExtended(wLastByteStruct);

            if (wIsNodeExtended)
            {
               // Extended ...
               int wIndex = extractIndex(wLastByteStruct);

               // Negating keeps an index apart from a byte value. Indexes start at 1, so the
               // result is always below zero.
               wReply = -wIndex;
            }

            return wReply;
         }
      }

      // Zero is the no-match reply, on which the validExtend methods throw.
      return 0;
   }

   // -------------------------------------------------------------------------------
   static boolean isNodeExtended(int aNodeId)
   {
      // Tests bit 24, so 0x0101000E is extended and 0x000008 is not.
      return ((aNodeId & 0x01000000) >> 24) == 1;
   }

   // -------------------------------------------------------------------------------
   // La valeur ne peut etre que positive
   static int extractIndex(int aNodeId)
   {
      // Masks to bits 16-23 before shifting, so the result stays within 0 to 255. For 0x01030012
      // it gives 3.
      return ((aNodeId & 0x00FF0000) >> 16);
   }

   // -------------------------------------------------------------------------------

   @Override
   public String toStringDescr()
   {
      // Sizes the builder from getLengthOfDescr first, so long nested descriptions need fewer
      // buffer copies.
      return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
   }
   // -------------------------------------------------------------------------------

}
