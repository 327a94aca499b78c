package pelvatia.kdc.sdk;

/**
 * This class contains what track(s) data will be included in MagStripData.
 */
class KDCMSRTrackData
{	
	/**
	 * Only the last byte is read or changed, as a bit set of tracks. The bit number comes from
	 * MSRTrack.ordinal(), so reordering that enum changes which bit each track uses.
	 */
	private byte[] _tracks;                 //Track Number that would be enabled or disabled
	private KDCConstants.MSRTrackSeparator _trackSeparator;
	private byte[] _rawData;

    /**
     * Constructs an object with given tracks ( same as calling     
     * <code>KDCMSRTrackData(tracks, KDCConstants.MSRTrackSeparator.NONE)</code>).
     *  
     * @param tracks Tracks data that will be included in MagStripData.
     * @see #SetTracks(byte[])
     */	
	public KDCMSRTrackData(byte[] tracks)
	{
		// Defaults to no track separator and empty raw data.
		this(tracks, KDCConstants.MSRTrackSeparator.NONE, new byte[0]);
	}
	
	/**
	 * Constructs an object with given tracks and the track separator.
	 * 
	 * @param tracks The track data that will be included in MagStripeData.
	 * @param trackSeparator A track separator that the KDC uses to separate multiple track data in MagStripeData.
	 * @see #SetTracks(byte[])
	 * @see #SetTrackSeparator(KDCConstants.MSRTrackSeparator)
	 */
	public KDCMSRTrackData(byte[] tracks, KDCConstants.MSRTrackSeparator trackSeparator)
	{
	    this(tracks, trackSeparator, new byte[0]);
	}
	
    /**
     * Constructs an object with given tracks, the track separator, and the raw data.
     * 
     * @param tracks The track data that will be included in MagStripeData.
     * @param trackSeparator A track separator that the KDC uses to separate multiple track data in MagStripeData.
     * @param rawData The MSR card data read from the card swipe.
     * @see #SetTracks(byte[])
     * @see #SetTrackSeparator(KDCConstants.MSRTrackSeparator)
     * @see #SetRawData(byte[])
     */
    public KDCMSRTrackData(byte[] tracks, KDCConstants.MSRTrackSeparator trackSeparator, byte[] rawData)
    {
    	// Null or empty input becomes a single zero byte, meaning no tracks, so the last-byte
    	// indexing in IsTrack and Enable always has a byte to use.
    	if(tracks==null || tracks.length < 1)
    	{
    		_tracks = new byte[1];
    		_tracks[0] = 0;
    	}
    	else
    		_tracks = tracks;
    	
        _trackSeparator = trackSeparator;
        _rawData = rawData;
    }

	/**
	 * Checks the the bit value of given track is enabled in _tracks flag. 
	 * 
	 * @param track Track to examine.
	 * @return True if the _tracks flag's given bit value is enabled, False otherwise.
	 * @see KDCConstants.MSRTrack
	 */
	public boolean IsTrack(KDCConstants.MSRTrack track)
	{
	    return ( (KDCConverter.MakeByteFromBitNumber(track.ordinal())) & (_tracks[_tracks.length-1] ) ) > 0;
	}
	
	/**
	 * Same as calling IsTrack(KDCConstants.MSRTrack.TRACK1).
	 * 
	 * @return True if the _tracks flag's given bit value is enabled, False otherwise.
	 * @see #IsTrack(KDCConstants.MSRTrack)
	 */
	public boolean IsTrack1()
	{
	    return IsTrack(KDCConstants.MSRTrack.TRACK1);
	}
	
	/**
	 * Same as calling IsTrack(KDCConstants.MSRTrack.TRACK2).
	 * 
	 * @return True if the _tracks flag's given bit value is enabled, False otherwise.
	 * @see #IsTrack(KDCConstants.MSRTrack)
	 */
	public boolean IsTrack2()
	{
	    return IsTrack(KDCConstants.MSRTrack.TRACK2);
	}
	
	/**
	 * Same as calling IsTrack(KDCConstants.MSRTrack.TRACK3).
	 * 
	 * @return True if the _tracks flag's given bit value is enabled, False otherwise.
	 * @see #IsTrack(KDCConstants.MSRTrack)
	 */
	public boolean IsTrack3()
	{
	    return IsTrack(KDCConstants.MSRTrack.TRACK3);
	}
	
	/**
	 * Disables the track specified by the argument in the _tracks flag.
	 * 
	 * @param track Track to disable.
	 * @see KDCConstants.MSRTrack
	 */
	public void Disable(KDCConstants.MSRTrack track)
	{
	    Enable(track, false);
	}
	
	/**
	 * Enables the track specified by the argument in the _tracks flag.
	 * 
	 * @param track Track to enable.
	 * @see KDCConstants.MSRTrack
	 */
	public void Enable(KDCConstants.MSRTrack track)
	{
	    Enable(track, true);
	}
	
	/**
     * Enables or disables the track specified by the argument in the _tracks flag. 
	 * 
	 * @param track Track to enable/disable.
	 * @param value True if enabling the track, false otherwise.  
	 * @see KDCConstants.MSRTrack
	 */
	public void Enable(KDCConstants.MSRTrack track, boolean value)
	{
	    // The compound assignments narrow the int result back to a byte. Bytes before the last one
	    // are left untouched.
	    if(value)
	        _tracks[_tracks.length-1] |= KDCConverter.MakeByteFromBitNumber(track.ordinal());
	    else
	        _tracks[_tracks.length-1] &= ~ KDCConverter.MakeByteFromBitNumber(track.ordinal());
	}

    /**
     * @return The track(s) to be included in MagStripeData. 
     * @see #SetTracks(byte[])
     */
	public byte[] GetTracks()
	{ 
		// Returns the internal array, so changes made through it show up in this object.
		return _tracks; 
	}
	
    /**
     * Sets the track(s) data to be included in MagStripeData.
     * 
     * @param newVal The track(s) data to include in MagStripeData.
     * @see #GetTracks() 
     */
	public void SetTracks(byte[] newVal) 
	{
		// Unlike the constructor, this does not replace null or empty input. Such an array makes
		// IsTrack and Enable throw.
		_tracks = newVal; 
	}
	
	
    /**
     * @return The track separator that the KDC uses to separate multiple track data in MagStripeData. 
     * @see #SetTrackSeparator(KDCConstants.MSRTrackSeparator) 
     */
	public KDCConstants.MSRTrackSeparator GetTrackSeparator()
	{ 
		return _trackSeparator; 
	}
	
    /**
     * Sets the track separator that the KDC uses to separate multiple track data in MagStripeData.
     * 
     * @param value The track separator
     * @see #GetTrackSeparator()
     */
	public void SetTrackSeparator(KDCConstants.MSRTrackSeparator value)
	{
		_trackSeparator = value; 
	}
	
    /**
     * Sets the raw data that was previously read form the card.
     * 
     * @param rawData the raw data to set.
     * @see #GetRawData(byte[])
     */
	
	public void SetRawData(byte[] rawData)
	{
	    _rawData = rawData;
	}
	
    /**
     * Returns the card data that was read from a previous swipe.
     * 
     * @param bMSRDataWithRawData not used.
     * @return The data read from a card swipe.
     * 
     * @see #SetRawData(byte[])
     */
	public byte[] GetRawData(byte[] bMSRDataWithRawData)
	{
	   	// The argument is ignored. Returns whatever was last stored, which is null if null was
	   	// passed in.
	   	return _rawData;
	}
}
