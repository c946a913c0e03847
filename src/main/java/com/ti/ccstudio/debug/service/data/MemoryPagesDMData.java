package com.ti.ccstudio.debug.service.data;

import com.ti.ccstudio.debug.port.AddressFactory;
import com.ti.debug.engine.IDspUser;

import java.util.ArrayList;

import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;

/**
 * Holds one MemoryPageInfo per engine page plus a display-ordered list of visible page names. Page
 * indexes in the accessors are engine indexes, not positions in the display list.
 */
public class MemoryPagesDMData
{

    final AddressFactory addressFactory; 
    final MemoryPageInfo[] info;
    final String[] memorySpaceDisplayNames;
    public static final int CODE_PAGE = 0;
    
    /**
     * Query the engine to get the list of memory pages (i.e. spaces).
     */
    public MemoryPagesDMData(IDspUser user) 
    {
    	   MemoryPageInfo[] infoTemp = null;
    	   ArrayList<String> names = new ArrayList<String>();
    	 
    	   try
    	   {
	   // Every engine query sits inside the try, so any exception falls back to a single default
	   // page, leaving the name list as built so far.
	   short num = user.numberOfMemoryPages() ;
	   infoTemp = new MemoryPageInfo[num];

           for (short i = 0; i < num; i++) {
               infoTemp[i] = new MemoryPageInfo(user, i);
           }

           /**
            * The first visible DATA page goes to the front of the displayed
            * list, followed by every other visible page in engine order.
            */
           for (short i = 0; i < num; i++) {
               // The match ignores case, so a page named "data" or "Data" also goes first; only
               // the first visible one is taken.
               if (   !infoTemp[i].hidden
            		   && infoTemp[i].memoryPageName.equalsIgnoreCase("DATA")
               ) {
            	   names.add(infoTemp[i].memoryPageName);
            	   break;
               }
           }
           
           for (short i = 0; i < num; i++) {
               // This skips every DATA-named page, so a second visible DATA page never appears in
               // the display list.
               if (!infoTemp[i].hidden
            		   && ! infoTemp[i].memoryPageName.equalsIgnoreCase("DATA")
               ) {
            	   names.add(infoTemp[i].memoryPageName);
               }
           }

    	   }
    	   catch (Exception e)
    	   {
    		   // assume dummy data
    		   infoTemp = new MemoryPageInfo[]{new MemoryPageInfo()};
    	   }
    	   // An engine that reports no pages gets the default page too, so page 0 always exists.
    	   info = infoTemp.length > 0 ? infoTemp : new MemoryPageInfo[]{new MemoryPageInfo()};
           memorySpaceDisplayNames = names.toArray(new String[names.size()]); 
    	   // The code page sets the address width for the whole factory.
    	   addressFactory = new AddressFactory(info[CODE_PAGE].addressSizeInBits);
    }
    
    class MemoryPageInfo
    {
	final String memoryPageName;
	final int addressableSize;
	final int wordSize;
	final int addressSizeInBits;
	final boolean hidden;
        
        MemoryPageInfo(IDspUser user, short i)
        {
        	memoryPageName = user.nameOfMemoryPage(i);
        	addressSizeInBits = user.addrSizeInBits(i);
        	// sizes are reported in bits and stored in bytes
        	addressableSize = user.addressableDataSizeInBits(i) / 8;
        	wordSize = user.wordSizeInBits(i) / 8;
        	hidden = user.shouldHidePage(i);
        }
        
        /**
         * Fallback page used when the engine cannot be queried: unnamed, 32-bit addresses,
         * one-byte units, visible.
         */
        MemoryPageInfo()
        {
        	memoryPageName = "";
        	addressSizeInBits = 32;
        	addressableSize = 1;
        	wordSize = 1;
        	hidden = false;
        }
    }
    
 	@ThreadSafe
    public long getMaximumAllowableAddress ()
    {
	   int numBits = info[CODE_PAGE].addressSizeInBits;
	   // For 32 bits this is 4294967295. Math.pow returns a double, and the cast clamps anything
	   // from 2^63 up to Long.MAX_VALUE, so 64 bits gives Long.MAX_VALUE - 1.
	   long maxAddress = ( ((long)Math.pow(2,numBits)) - 1 ); // hope it's not > 2^63-1
       return( maxAddress);
    }

    
    @ThreadSafe	    
    public IAddressFactory getAddressFactory() {
        return addressFactory;
    }

    /**
     * Get the memory page names in display order.  
     * In order to not have to make changes all over
     * a memory page is identified by both a name and 
     * and integer index.
     */
    public String[] getMemoryPageNames() {
        return memorySpaceDisplayNames;
    }

    public int  getNumberOfMemoryPage()
    {
        return info == null ? 0 : info.length;
    }

    /**
     * 
     * @param pageNumber in the range [0, getNumberOfMemoryPage() )
     * @return the page name, or an empty string if pageNumber is out of range
     */
    public String getMemoryPageName(int pageNumber)
    {
        if (info != null && pageNumber >= 0 && pageNumber < info.length) {
            return info[pageNumber].memoryPageName;
        } else {
            return "";
        }
    }
    
    /**
     * 
     * @param pageName of a memory page (space) 
     * @return returns the index, or -1 if not on the list.
     */
    public int getMemoryPageIndex(String pageName)
    {
        if ( info != null ) {
            for (int pageNumber=0; pageNumber < info.length; pageNumber++) {
                // The match is case-sensitive, unlike the DATA test in the constructor, and the
                // first match wins when names repeat.
                if (info[pageNumber].memoryPageName.equals(pageName)) {
                    return pageNumber;
                }
            }
        }
        return -1;
    }

    
    public int  getAddressableSize(int pageNumber)
    {
        // Out-of-range pages report defaults matching the fallback page: 1-byte units, 32-bit
        // addresses, 1-byte words.
        if (info != null && pageNumber >= 0 && pageNumber < info.length) {
            return info[pageNumber].addressableSize;
        } else {
            return 1;
        }
    }
    
    public int  getAddressSizeInBits(int pageNumber)
    {
        if (info != null && pageNumber >= 0 && pageNumber < info.length) {
            return info[pageNumber].addressSizeInBits;
        } else {
            return 32;
        }
    }

    public int  getWordSize(int pageNumber)
    {
        if (info != null && pageNumber >= 0 && pageNumber < info.length) {
            return info[pageNumber].wordSize;
        } else {
            return 1;
        }
    }


    public boolean isMemoryPageHidden(int pageNumber)
    {
        if (info != null && pageNumber >= 0 && pageNumber < info.length) {
            return info[pageNumber].hidden;
        } else {
            // An unknown page counts as hidden, so callers skip it.
            return true;
        }
    }
    
}
