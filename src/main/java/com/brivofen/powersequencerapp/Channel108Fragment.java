/*
 * Channel tab of a 108 device: it shows the same channels of DefData.
 */
package com.brivofen.powersequencerapp;

public class Channel108Fragment extends ChannelFragment {
}
