package com.obmelia.drmagent.v2.id3;

/**
 * An ID3 frame found in a stream, as reported to a
 * {@link com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.Id3MetadataListener}.
 *
 */
public class Id3Frame
{
}
