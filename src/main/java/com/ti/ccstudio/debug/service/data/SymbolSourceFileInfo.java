package com.ti.ccstudio.debug.service.data;

import com.ti.ccstudio.debug.sourcelookup.ISymbolLookupContext;
import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ILineInfo;
import com.ti.debug.engine.ISourceFileName;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.xpcom.XPCOMException;

import java.util.Objects;

/**
 * Identifies a source location by directory, file, module, thread and line. Factories return null
 * rather than build an object without a file name.
 */
public class SymbolSourceFileInfo implements ISymbolLookupContext {

	/**
	 * A factory method to create a source file with all source file
	 * information set.
	 * 
	 * If the fileInfo or fileName is empty the SymbolSourceFileInfo
	 * object could not be created and null will be returned instead.
	 * 
	 * @param fileInfo - may be null
	 * @param moduleName - module of the file
	 * @param threadId - id of the thread
	 * @return null if fileInfo is null or the file has no name, 
	 *         otherwise a SymbolSourceFileInfo describing fileInfo
	 */
	public static SymbolSourceFileInfo createSymbolSourceFileInfo(
		IFileInfo fileInfo,
		String  moduleName, 
		String  threadId)
	{
		if (fileInfo == null)
		{
			return null;
		}
		// Only fileInfo is checked for null; the name object and the directory are used as
		// returned.
		ISourceFileName sourceInfo = fileInfo.getFileFullName();
		String dirName = sourceInfo.getDirName();
		String fileName = sourceInfo.getFileName();
		// An empty directory is allowed here, and combineNames then yields the bare file name.
		if (fileName==null || fileName.length()==0)
		{
			return null;
		}
		// Line 0 means no line is known for this file.
		SymbolSourceFileInfo ret = 
			new SymbolSourceFileInfo(dirName, fileName, 0);
		ret.setModuleName(moduleName);
		ret.setThreadId(threadId);
		return ret;
	}

	/**
	 * A factory method to create a source file from a directory and
	 * file name.
	 * 
	 * @param dirName
	 * @param fileName
	 * @return null if either name is null or fileName is empty
	 */
	public static SymbolSourceFileInfo createSymbolSourceFileInfo(
		String dirName, String fileName)
	{
		// Unlike the IFileInfo factory, a null directory is rejected here, so combineNames never
		// sees null from this path.
		if (fileName==null || dirName==null || fileName.length()==0)
		{
			return null;
		}
		return new SymbolSourceFileInfo(dirName, fileName, 0);
	}
	
	/**
	 * A factory method to create a source file with all information.
	 * 
	 * If the fileName is empty the SymbolSourceFileInfo
	 * object could not be created and null will be returned instead.
	 * 
	 * @param moduleName - module of the file
	 * @param threadId - id of the thread
	 * @param dirName
	 * @param fileName - may be null
	 * @return null if dirName or fileName is null or the file has no name, 
	 *         otherwise a SymbolSourceFileInfo describing the given data
	 */
	public static SymbolSourceFileInfo createSymbolSourceFileInfo(
		String moduleName, String threadId, 
		String dirName, String fileName)
	{
		SymbolSourceFileInfo ret = 
			createSymbolSourceFileInfo(dirName, fileName);
		if (ret!=null)
		{
			ret.setModuleName(moduleName);
			ret.setThreadId(threadId);
		}
		return ret;
	}

	/**
	 * Construct a SymbolSourceFileInfo from a file entry of a
	 * symbol package.
	 * 
	 * @param exactPackage
	 * @param index
	 * @param moduleName - name of the module
	 * @param threadId - ID of the thread 
	 * @return null if the source file name is empty, otherwise
	 *         a SymbolSourceFileInfo object describing all of the
	 *         given data.
	 */
	public static SymbolSourceFileInfo createSymbolSourceFileInfo(
		final ISymbolPackage exactPackage, 
		final int            index,
		String moduleName, 
		String threadId)
	{
		IFileInfo fileInfo = exactPackage.getFileInfo(index);
		return createSymbolSourceFileInfo(fileInfo, moduleName, threadId);
	}

	/**
	 * Look up the source file and line of an address using the
	 * static line info of a function.
	 * 
	 * @param functionInfo
	 * @param estimated
	 * @return null if no file name was found for the address
	 */
	public static SymbolSourceFileInfo createSymbolSourceFileInfo(
		IFunctionInfo functionInfo, long estimated)
	{
		
		try 
		{
			String  fileName   = null;
			String  dirName    = null;
			int		lineNumber = 0;

			ILineInfo lineInfo = functionInfo.getStaticLineInfo();
			// A one-element array serves as an out parameter that receives the index of the
			// matching line entry.
			int [] entryIndex = new int[1];
			if (lineInfo.lookupLineByAddress(estimated, entryIndex))
			{
				ISourceFileName sourceInfo = 
					lineInfo.getFileFullName(entryIndex[0]);
				// An entry without a file name leaves fileName null, so the method returns null
				// below.
				if (sourceInfo.getFileName().length() != 0) 
				{
					dirName    = sourceInfo.getDirName();
					fileName   = sourceInfo.getFileName();
					lineNumber = lineInfo.getLineNum(entryIndex[0]);
				}
			}

			if (fileName!=null && fileName.length() > 0)
			{
				return new SymbolSourceFileInfo(dirName, fileName, lineNumber);
			}
		}
		catch (XPCOMException e)
		{
		}
		return null;
	}


	// ---------------------------------------------------
	// Implementation
	// ---------------------------------------------------

	private SymbolSourceFileInfo(String dirName, String fileName, int lineNumber)
	{
		this.dirName = dirName;
		this.fileName = fileName;
		this.lineNumber = lineNumber;
	}


	
	@Override
	public String getModuleName() { return moduleName; }
	@Override
	public String getThreadId() { return threadId; }
    @Override
    public String getDirName() { return dirName; }
	@Override
	public String getFileName() { return fileName; }
    public int getLineNumber() { return lineNumber; }
	
	public void setModuleName(String moduleName) 
	{
		this.moduleName = moduleName;
	}
	public void setThreadId(String threadId) 
	{
		this.threadId = threadId;
	}
	
	/* @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object other)
	{
		// This also rejects null, because instanceof is false for null.
		if (!(other instanceof SymbolSourceFileInfo))
		{
			return false;
		}
		SymbolSourceFileInfo otherInfo = (SymbolSourceFileInfo) other;
		// Module name and thread id stay null unless set, as for an object built by the two-name
		// factory, so they are compared null-safely.
		if (!getFileName().equals(otherInfo.getFileName()))
		{
			return false;
		}
		if (!getDirName().equals(otherInfo.getDirName()))
		{
			return false;
		}
		if (!Objects.equals(getModuleName(), otherInfo.getModuleName()))
		{
			return false;
		}
		if (!Objects.equals(getThreadId(), otherInfo.getThreadId()))
		{
			return false;
		}
		if (getLineNumber() != otherInfo.getLineNumber())
		{
			return false;
		}
		return true;
	}

	/* @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() 
	{
		// XOR of the fields matches equals, so equal objects get equal hashes; swapping field
		// values between objects can collide.
		return 
		     getFileName().hashCode() 
		   ^ getDirName().hashCode() 
		   ^ Objects.hashCode(getModuleName()) 
		   ^ Objects.hashCode(getThreadId()) 
		   ^ getLineNumber();
	}

	/**
	 * Return the combined directory and fileName.
	 *
	 * Equivalent to combineNames(getDirName(), getFileName());
	 * 
	 * @return the combined path
	 */
	@Override
	public String getCombinedFileName() {
		return combineNames(dirName, fileName);
	}
	
	/**
	 * Combine a directory and fileName with a forward slash
	 * between.
	 * 
	 * If the dirName ends with backslash '\', use it instead.
	 * 
	 * @param dirName
	 * @param fileName
	 * @return fileName alone if dirName is empty, otherwise the combined path
	 */
	public static String combineNames(String dirName, String fileName)
	{
		if (dirName.length() == 0)
			return fileName;

		// A trailing backslash already separates, so for example "C:\src\" and "a.c" give
		// "C:\src\a.c"; otherwise "/src" and "a.c" give "/src/a.c". A trailing forward slash still
		// gets a second one.
		if (dirName.endsWith("\\"))
			return dirName + fileName;
		else
			return dirName + "/" + fileName;
	}
	
	// ----- instance variables ----------------------------------
	private String moduleName;
	private String threadId;
	private String fileName;
	private String dirName;
	private int lineNumber;

}
