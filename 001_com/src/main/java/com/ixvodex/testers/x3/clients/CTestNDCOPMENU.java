/*
 * Holds one fixed test buffer as text and joins it on request. The twenty-eight parts are listed
 * in order in BUFFER_NDCOPMENU_TAB, and buildBufferNDCOPMENU concatenates them without separators.
 * Each part is a run of groups, each group being a dot, an x and two hexadecimal digits.
 */
package com.ixvodex.testers.x3.clients;

public class CTestNDCOPMENU {

/**
 * Parts P01 to P27 each hold sixteen four-character groups, or 64 characters. P28 holds twelve, so
 * the whole buffer has 27 × 16 + 12 = 444 groups.
 */
static final String BUFFER_NDCOPMENU_P01 =
".x31.x31.x31.x32.x32.x32.x33.x33.x33.x34.x34.x34.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P02 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P03 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P04 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P05 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P06 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x53.x6F.x70.x68";
static final String BUFFER_NDCOPMENU_P07 =
".x69.x61.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P08 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P09 =
".x00.x00.x00.x00.x4C.x69.x63.x65.x6E.x63.x65.x20.x69.x6E.x74.x65";
static final String BUFFER_NDCOPMENU_P10 =
".x72.x6E.x65.x20.x41.x64.x6F.x6E.x69.x78.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P11 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x31.x80";
static final String BUFFER_NDCOPMENU_P12 =
".x00.x00.x00.x02.x00.x00.x10.x10.x00.x00.x00.x00.x2F.xF2.x17.xC0";
static final String BUFFER_NDCOPMENU_P13 =
".x00.x00.x00.x00.xD0.x16.xCD.x9C.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P14 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P15 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P16 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P17 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P18 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P19 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P20 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P21 =
".x00.x00.x00.x00.x4C.x65.x73.x20.x72.x6F.x69.x73.x20.x64.x75.x20";
static final String BUFFER_NDCOPMENU_P22 =
".x64.xE9.x76.x65.x6C.x6F.x70.x70.x65.x6D.x65.x6E.x74.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P23 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.xAE.x74.x64";
static final String BUFFER_NDCOPMENU_P24 =
".x20.x01.x20.x5C.x00.x00.x10.x00.x00.x00.x00.x08.x00.x00.x00.x03";
static final String BUFFER_NDCOPMENU_P25 =
".x00.x00.x00.x0B.x00.x00.x00.x01.x00.x00.x00.x00.x00.x02.x3C.x20";
static final String BUFFER_NDCOPMENU_P26 =
".x00.x02.x57.x3A.x00.x00.x00.x00.x00.x00.x00.x40.x00.x00.x00.x80";
static final String BUFFER_NDCOPMENU_P27 =
".x00.x00.x00.x20.x00.x00.x00.x08.x00.x00.x00.x10.x00.x00.x00.x00";
static final String BUFFER_NDCOPMENU_P28 =
".x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00";

/**
 * The array order is the buffer order, so reordering, dropping or adding an entry changes the
 * joined text. Every part must hold whole groups for the concatenation to keep the group pattern.
 */
static final String[] BUFFER_NDCOPMENU_TAB =
{
BUFFER_NDCOPMENU_P01,
BUFFER_NDCOPMENU_P02,
BUFFER_NDCOPMENU_P03,
BUFFER_NDCOPMENU_P04,
BUFFER_NDCOPMENU_P05,
BUFFER_NDCOPMENU_P06,
BUFFER_NDCOPMENU_P07,
BUFFER_NDCOPMENU_P08,
BUFFER_NDCOPMENU_P09,
BUFFER_NDCOPMENU_P10,
BUFFER_NDCOPMENU_P11,
BUFFER_NDCOPMENU_P12,
BUFFER_NDCOPMENU_P13,
BUFFER_NDCOPMENU_P14,
BUFFER_NDCOPMENU_P15,
BUFFER_NDCOPMENU_P16,
BUFFER_NDCOPMENU_P17,
BUFFER_NDCOPMENU_P18,
BUFFER_NDCOPMENU_P19,
BUFFER_NDCOPMENU_P20,
BUFFER_NDCOPMENU_P21,
BUFFER_NDCOPMENU_P22,
BUFFER_NDCOPMENU_P23,
BUFFER_NDCOPMENU_P24,
BUFFER_NDCOPMENU_P25,
BUFFER_NDCOPMENU_P26,
BUFFER_NDCOPMENU_P27,
BUFFER_NDCOPMENU_P28
};

static String buildBufferNDCOPMENU()
{
    // The joined text is 444 × 4 = 1776 characters, so the builder grows past its starting
    // capacity of 1024.
    final StringBuilder wSB = new StringBuilder(1024);

    // The bound is read from the array, so the loop follows any change to the table without
    // another edit.
    final int wMax = BUFFER_NDCOPMENU_TAB.length;

    for( int wI=0 ; wI < wMax ; wI++ )
    {
        wSB.append( BUFFER_NDCOPMENU_TAB[wI]);
    }
    // A new String is built on each call. The parts are appended exactly as written, with no
    // checking or conversion of the groups.
    return wSB.toString();
}

}
