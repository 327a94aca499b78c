/*
 * Parses one scanner packet in the constructor. It finds the first 0x03 byte, reads the fixed
 * fields after it and a payload sized from the count field, then a four-byte block and a last
 * byte. KDCUtils.mod256 checks all of these together. The payload becomes the barcode text, and
 * the byte after the count later gives the symbology for the device model.
 */
package pelvatia.kdc.sdk;

class KDCMSRPacket
{
	private final static String TAG = "KDCMSRPacket";
	
	private byte[] _rawData = null;

	private String _barcode = null;

	private KDCDeviceInfo _kdcDeviceInfo = null;

	private byte[] _t;
	private byte[] _n;
	private byte[] _c;
	private byte[] _y;
	private byte[] _d;
	private byte[] _k;
	
	private int _numOfBarcodeData;
	private boolean _isValidPacket;

	public KDCMSRPacket(byte[] rawData, KDCDeviceInfo kdcDeviceInfo)
	{
	        this._rawData = rawData;
		init(kdcDeviceInfo);
	}

	private void init(KDCDeviceInfo kdcDeviceInfo)
	{
	    _barcode = "";
	    
	    // A null array returns before the device info is stored, leaving the barcode empty and
	    // validity false.
	    if(_rawData == null)
	    	return;
	    
		_kdcDeviceInfo = kdcDeviceInfo;
		
	    try
	    {
	    	// A short packet, or a count below the subtracted amount, throws into the empty catch;
	    	// validity stays false and fields already read keep their values.
	    	int index = 0;
	    	int count = _rawData.length;
	    	int ix = -1;
	    	// find the ETX (0x03) control byte
	    	while (ix == -1 && index < count)
	        {
	    	    if (_rawData[index] == 3)
	    		    ix = index;
	    	    index++;
	        }

	        if (ix > -1)
	        {
	        	_n = new byte[3];
	        	
        	        _n[0] = _rawData[++ix];
	         	_n[1] = _rawData[++ix];
	    	        _n[2] = _rawData[++ix];
	    	        
	    	        // 2D models use a two-byte count and others a one-byte count, which shifts
	    	        // every later offset by one.
	    	        if (kdcDeviceInfo.IsModel2D())
	    	        {
	    	        	_c = new byte[2];
	                    _c[0] = _rawData[++ix];
                        _c[1] = _rawData[++ix];
	    	        }
	    	        else
	    	        {
	    	        	_c = new byte[1];
	                    _c[0] = _rawData[++ix];
	    	        }

	    	        _y = new byte[1];
	                _y[0] = _rawData[++ix];

	                _numOfBarcodeData = KDCConverter.ToInt(_c);
	                int realLength = 0;
	                
	                // Example: a 2D count of 12 gives 5 payload bytes copied from ETX+7; a count
	                // of 12 on another model gives 7 bytes from ETX+6.
	                if (kdcDeviceInfo.IsModel2D())
	                	realLength = _numOfBarcodeData - 7;
	    	        else
	    	        	realLength = _numOfBarcodeData - 5;
				
                    _d = new byte[realLength];
                    System.arraycopy(_rawData, ++ix, _d, 0, realLength);
                    _barcode = new String(_d);

                    // Leaves ix on the last payload byte, so the pre-increment below lands on the
                    // first byte of the four-byte block and the last byte sits at ix+4.
                    ix = ix + (realLength - 1);
                    _t = new byte[4];
                    System.arraycopy(_rawData, ++ix, _t, 0, 4);

                    _k = new byte[1];
	                _k[0] = _rawData[ix+4];   
                 
                    _isValidPacket = KDCUtils.mod256(_n, _c, _y, _d, _t, _k);  
	        }
            
	    }
	    catch (Exception e)
	    {
		
	    }
	}

	public String GetBarcode()
	{
	   return _barcode;    
	}

	public KDCConstants.Symbology GetBarcodeSymbology()
	{
		// Needs a packet whose ETX was found and whose symbology byte was read, since _y and the
		// device info are set only then.
		if(_kdcDeviceInfo.IsModel2D())
	        return KDCConstants.Symbology.GetSymbologyBitC(_y[0]);
		else
			return KDCConstants.Symbology.GetSymbologyBitL(_y[0]);
	}

	public boolean IsValidPacket()
	{
	    return _isValidPacket;
	}
}
