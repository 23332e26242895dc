/*
 * Static helpers for files, streams, hashing, starting processes, reflection on generic type
 * arguments and substituting ${...} references in property values. The file helpers fall back when
 * a platform call fails: a delete that fails is deferred to JVM exit, and a failed rename becomes
 * a copy plus a delete. copyFile and renameFile go through copyStream, and close is used wherever
 * a stream must be released without hiding an earlier error. The generic-type lookup walks
 * interfaces and superclasses recursively and maps type variables back through each parameterized
 * level. The only static state is the PDF command table and the variable pattern.
 */
package de.garvovio.util;

import de.garvovio.io.ComparingOutputStream;
import de.garvovio.io.NullOutputStream;
import de.garvovio.io.Streams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URLDecoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {

	/**
	 * Returns a new array of the same runtime type with the elements in reverse order, and null
	 * for null. The clone supplies a correctly typed array whose slots are then overwritten, so
	 * [a,b,c] gives [c,b,a] and the input is left as it was.
	 */
	public static <E> E[] getReversedArray(E[] array) {
		if (array != null) {
			E[] toReturn = array.clone();
			for (int i = 0; i < array.length; i++) {
				toReturn[i] = array[array.length - 1 - i];
			}
			return toReturn;
		}
		else {
			return null;
		}
	}

	/**
	 * Copies into a fresh ArrayList before reversing, so the argument is not reordered; null gives
	 * null.
	 */
	public static <E> List<E> getReversedList(List<E> list) {
		if (list != null) {
			List<E> reversedList = new ArrayList<E>();
			reversedList.addAll(list);
			Collections.reverse(reversedList);
			return reversedList;
		}
		else {
			return null;
		}
	}

	/**
	 * Compares sizes first, so files of different length are rejected without being opened.
	 * Equality is reported only when ComparingOutputStream.compare returns normally, and any
	 * exception yields false. An example is two missing files, which both report length 0 but then
	 * fail to open. The finally block closes both streams, and close skips a stream that was never
	 * opened.
	 */
	public static boolean filesAreEqual(File file1, File file2) {
		InputStream in1 = null;
		InputStream in2 = null;
		try {
			if (file1.length() != file2.length())
				return false;
			in1 = new FileInputStream(file1);
			in2 = new FileInputStream(file2);
			ComparingOutputStream.compare(in1, in2);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(in1);
			close(in2);
		}
	}

	/**
	 * Tries an immediate delete and, if that fails, schedules the file for deletion when the JVM
	 * exits; a file that does not exist is left alone.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			boolean succeeded = file.delete();
			if (!succeeded) {
				file.deleteOnExit();
			}
		}
	}

	/**
	 * When renameTo fails, the content is copied and the original deleted, or scheduled for
	 * deletion at exit if it cannot be removed now. An IOException from the copy propagates before
	 * the original is touched.
	 */
	public static void renameFile(File original, File target) throws IOException {
		boolean succeeded = original.renameTo(target);
		if (!succeeded) {
			copyFile(original, target);
			succeeded = original.delete();
			if (!succeeded) {
				original.deleteOnExit();
			}
		}
	}

	/**
	 * Passes closeStream true, so copyStream closes this input stream when the copy fails.
	 */
	public static void copyFile(File original, File target) throws IOException {
		FileInputStream in = new FileInputStream(original);
		copyStream(in, target, true);
	}

	/**
	 * Copies everything from in to target. deleteOnError is decided before the target is opened,
	 * so a partial file is removed after a failed copy only if the target did not exist or was
	 * writable beforehand. Each IOException is rethrown through the outer catch, which first
	 * closes the input when closeStream is true.
	 */
	public static void copyStream(InputStream in, File target, boolean closeStream) throws IOException {
		boolean deleteOnError = !target.exists() || target.canWrite();
		try {
			FileOutputStream out = new FileOutputStream(target);
			try {
				Streams.copy(in, out);
			}
			catch (IOException ioe) {
				// Closing first releases the target file before the delete is attempted.
				close(out);
				if (deleteOnError) {
					target.delete();
				}
				throw ioe;
			}
		}
		catch (IOException ioe) {
			if (closeStream) {
				close(in);
			}
			throw ioe;
		}
	}

	/**
	 * Reads the stream to its end through a DigestInputStream and discards the bytes into a
	 * NullOutputStream, so the digest sees every byte. The digest is returned as text produced by
	 * HexTool.toHex. An unknown algorithm name throws NoSuchAlgorithmException before anything is
	 * read.
	 */
	public static String calculateHash(InputStream input, String algorithm) throws IOException, NoSuchAlgorithmException
	{
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		DigestInputStream dig=new DigestInputStream(input, digest);
		Streams.copy(dig,new NullOutputStream(),true);
		return HexTool.toHex(dig.getMessageDigest().digest());
	}

	/**
	 * Opens the file, delegates to the stream overload and closes the stream in finally, whether
	 * hashing succeeds or throws.
	 */
	public static String calculateHash(File file, String algorithm) throws IOException, NoSuchAlgorithmException {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return calculateHash(in,algorithm);
		} finally {
			close(in);
		}
	}

	public static String calculateMD5Hash(InputStream input) throws IOException, NoSuchAlgorithmException
	{
		return calculateHash(input, "MD5");
	}

	public static String calculateMD5Hash(File file) throws IOException, NoSuchAlgorithmException
	{
		return calculateHash(file, "MD5");
	}

	/**
	 * Closes any AutoCloseable, accepting null and discarding any exception, so it can run in
	 * finally blocks without replacing the exception already in flight.
	 */
	public static void close(AutoCloseable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Behaves exactly like close.
	 */
	public static void autoClose(AutoCloseable resource) {
		try {
			if (resource != null)
				resource.close();
		} catch (Exception ignore) {
		}
	}

  /**
   * Finds the directory holding the class file or, for a class loaded from a jar, the directory
   * containing the jar. The resource name is cut off the resource path, so
   * file:/opt/app/lib/x.jar!/de/Foo.class becomes file:/opt/app/lib/x.jar!. Stripping the scheme
   * and the trailing ! then gives /opt/app/lib/x.jar, whose parent is returned. For
   * /opt/app/classes/de/Foo.class the result is the directory /opt/app/classes itself.
   */
  public static File locateJarDir(Class<?> c) {
    String rn = '/'+c.getName().replace('.','/')+".class";
    String s = c.getResource(rn).getPath();
    s=s.substring(0, s.length()-rn.length());
    // Escapes such as %20 become real characters, in a directory path as in a jar's.
    s = URLDecoder.decode(s);
    if (s.startsWith("file:")) {
      // Drops the "file:" scheme of a path inside a jar.
      s=s.substring(5);
    }
    if (s.endsWith("!"))
      s=s.substring(0, s.length()-1);
    File f=new File(s);
    if (f.isDirectory())
      return f;
    else
      return f.getParentFile();
  }

  /**
   * Deletes a directory tree depth first. It stops with false at the first entry that cannot be
   * removed, and entries already removed stay deleted. A non-directory argument returns false
   * without deleting anything.
   */
  public static boolean deleteRecursive(File dir) {
    if (!dir.isDirectory())
      return false;
    File[] dirList = dir.listFiles();
    for (int i = 0; i < dirList.length; i++) {
      File f = dirList[i];
      if (f.isDirectory() ?
          !deleteRecursive(f) :
          !f.delete())
        return false;
    }return dir.delete();
  }
  
  /**
   * Each row of messageFormats is one command line whose arguments are filled from params by
   * MessageFormat, so "{0}" becomes params[0] as text. Rows are tried in order and the first that
   * starts returns its Process. Only a failure to start moves on to the next row, and null means
   * no row could be started.
   */
  public static Process tryExecs(String[][] messageFormats, Object[] params, File workDir) {
    Runtime runtime = Runtime.getRuntime();
    for (int i = 0; i < messageFormats.length; i++) {
      String[] commands = new String[messageFormats[i].length];
      for (int j = 0; j < commands.length; j++) {
        commands[j] = MessageFormat.format(messageFormats[i][j], params);
      }
      try {
        return runtime.exec(commands, null, workDir);
      } catch (IOException e) {
        // try the next command
      }
    }
    return null;
  }
  
  /**
   * Command rows for tryExecs, each with {0} for the file; the first goes through cmd /C and the
   * rest name PDF viewers directly.
   */
  private final static String[][] pdfCommands = {
    {"cmd", "/C", "{0}" },
    {"gpdf" , "{0}" },
    {"xpdf" , "{0}" },
    {"kpdf" , "{0}" },
    {"acroread" , "{0}" }
  };

  /**
   * Starts the first row of pdfCommands that launches, with the file as argument and the current
   * directory as working directory, and returns null if none starts.
   */
  public static Process printPDF(File f) {
    return tryExecs(pdfCommands, new Object[]{f}, new File("."));
  }

  /**
   * Rethrows unchecked throwables unchanged and wraps checked ones in a RuntimeException, so this
   * method never returns normally; a null argument is wrapped too.
   */
  public static void throwRuntimeException(Throwable e) {
  	if (e instanceof RuntimeException) {
  		throw (RuntimeException) e;
  	} else if (e instanceof Error) {
  		throw (Error)e;
  	} else {
  		throw new RuntimeException(e);
  	}
  }

  /**
   * Converts name to a filename that is safe on Windows
   * @param name any string
   * @return filename without reserved device names and reserved characters
   */
	public static String toFilename(String name) {
		if (name==null)
			return null;

		//remove trailing spaces
		name=StringUtils.trimRight(name);

		// Reserved device names are checked only on the part before the first dot: "con.txt" gives
		// i=3 and "COM1" gives i=4.
		int i = name.indexOf('.');
		if (i<0) {
			i=name.length();
		}
		// A three-letter device name gets an underscore after it, so "con.txt" becomes "con_.txt"
		// and "aux" becomes "aux_".
		if (i == 3) {
			String s = name.substring(0, 3).toUpperCase();
			if (s.equals("AUX") || s.equals("CON") || s.equals("NUL") || s.equals("PRN")) {
				name = name.substring(0, 3)+"_"+name.substring(3);
			}
		} else if (i==4 && Character.isDigit(name.charAt(3))) {
			String s = name.substring(0, 3).toUpperCase();
			if (s.equals("COM") || s.equals("LPT")) {
				name = name.substring(0, 4)+"_"+name.substring(4);
			}
		}
		// Each reserved character becomes '_', so "a:b?c" becomes "a_b_c".
		return name.replace('?','_')
			.replace('<','_')
			.replace('>','_')
			.replace(':','_')
			.replace('|','_')
			.replace('*','_')
			.replace('/','_')
			.replace('\\','_')
			.replace('"','_');
	}

	/**
	 * Returns the position of the type parameter called typeName in the declaration of
	 * parameterizedType, for example 1 for "V" on Map; an unknown name throws.
	 */
	private static int extractGenericTypeIndex(Class<?> parameterizedType, String typeName) {

		TypeVariable<?>[] genericTypes = parameterizedType.getTypeParameters();
		for (int i = 0; i < genericTypes.length; i++) {
			if (genericTypes[i].getName().equals(typeName)) {
				return i;
			}
		}
		throw new RuntimeException("No type "+typeName+" found on "+parameterizedType);
	}

	/**
	 * Finds the actual argument at position iIndex of interface iClazz as implemented by inspect.
	 * It searches the direct interfaces first, then the superclasses. The result is
	 * either a Class or a TypeVariable for the caller to resolve.
	 */
	private static Type extractGenericInterfaceType(Class<?> inspect, Class<?> iClazz, int iIndex) {
		Type[] gis = inspect.getGenericInterfaces();
		for (Type gi : gis) {
			// A plain interface is searched for the interfaces it extends.
			if (gi instanceof Class<?>) {
				Type t = extractGenericInterfaceType((Class<?>) gi, iClazz, iIndex);
				if (t != null) {
					return t;
				}
			}
			if (gi instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) gi;
				if (pt.getRawType().equals(iClazz)) {
					return pt.getActualTypeArguments()[iIndex];
				}
				Type t = pt.getRawType();
				if (t instanceof Class<?>) {
					Class<?> up = (Class<?>) t;
					t = extractGenericInterfaceType(up,iClazz,iIndex);
					if (t != null) {
						if (t instanceof Class<?>) {
							return t;
						}
						TypeVariable<?> tv = (TypeVariable<?>) t;
						return pt.getActualTypeArguments()[extractGenericTypeIndex(up,tv.getName())];
					}
				}
			}
		}
		Type up = inspect.getGenericSuperclass();
		// A plain, non-generic superclass is searched as a whole, with its interfaces and its own
		// superclasses.
		if (up instanceof Class<?>) {
			return extractGenericInterfaceType((Class<?>) up, iClazz, iIndex);
		}
		if (up instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) up;
			// The same translation applies to a parameterized superclass: a variable from the
			// superclass's declaration is replaced by the argument this class passes to it.
			Class<?> superClass = (Class<?>) pt.getRawType(); 
			Type t = extractGenericInterfaceType(superClass,iClazz,iIndex);
			if (t != null) {
				if (t instanceof Class<?>) {
					return t;
				}
				TypeVariable<?> tv = (TypeVariable<?>) t;
				return pt.getActualTypeArguments()[extractGenericTypeIndex(superClass,tv.getName())];
			}
		}
		// Reached when no interface matches and the generic superclass is null, as it is for
		// Object or an interface, which ends the recursion.
		return null;
	}

	/**
	 * Resolves the class that inspect binds to the type parameter called name of iClazz. For
	 * example, a class implementing Comparable<String> with name "T" gives String.class. The
	 * result is null if inspect does not implement iClazz, and a name not declared on iClazz
	 * throws.
	 */
	public static Class<?> extractGenericInterfaceType(Class<?> inspect, Class<?> iClazz, String name) {
		int i = extractGenericTypeIndex(iClazz,name);
		return (Class<?>) extractGenericInterfaceType(inspect, iClazz, i);
	}
	
	/**
	 * For a path starting with a drive letter and colon, runs "net use" and looks for an output
	 * line whose second whitespace-separated column equals that drive, ignoring case. The first
	 * such line's third column replaces the drive text, so "Z:\docs" with the line "OK Z:
	 * \\host\share" becomes "\\host\share\docs". Any other path, or an IOException, returns the
	 * input unchanged.
	 */
	public static String expandNetworkDrive(String filePath)
	{
		  if(filePath!=null && filePath.length()>=2 && filePath.charAt(1)==':')
		  {
		    try
		    {
			  Runtime runTime = Runtime.getRuntime();
			  Process process = runTime.exec("net use");
			  InputStream inStream = process.getInputStream();
			  InputStreamReader inputStreamReader = new InputStreamReader(inStream);
			  BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
			  String line = null;
			  while (null != ( line = bufferedReader.readLine() ) )
			  {
			    String[] components=line.split("\\s+");
			    if((components.length>2) && (components[1].equalsIgnoreCase(filePath.substring(0,2))))
			    {
			    	return filePath.replace(filePath.substring(0,2), components[2]);
				}
			  }
			}
			catch(IOException io)
			{
			}
	      }
		  return filePath;
	}
	
	/**
	 * Matches ${name}, where name is one or more visible characters other than $, { and }; group 1
	 * is the name.
	 */
	private final static Pattern VARIABLE_PATTERN=Pattern.compile("\\$\\{([\\p{Graph}&&[^${}]]+)\\}");
    
    /**
     * Builds a new Properties in which each String value has its ${...} references substituted;
     * keys and non-String values are copied as they are, and the original is only read.
     */
    public static Properties resolvePropertiesValues(Properties originalProperties)
    {      
    	Properties toReturn=new Properties();
    	
    	for (Map.Entry<Object, Object> property : originalProperties.entrySet())
    	{
    		if(property.getValue() instanceof String)
    		{
    			// check for system variable in value
    			toReturn.put(property.getKey(), resolve((String)property.getValue()));
    		}
    		else
    			toReturn.put(property.getKey(), property.getValue());
    	}
    	
        return toReturn;
    }
    
    /**
     * Replaces each ${name} with the system property of that name, else the environment variable,
     * else an empty string. For example, "${user.home}/cfg" with user.home=/home/u gives
     * "/home/u/cfg". Substituted values are not scanned again.
     */
    private static String resolve(String prop)
    {
        Matcher m=VARIABLE_PATTERN.matcher(prop);  
        StringBuffer sb=new StringBuffer();
        while (m.find())
        {
            String variable = m.group(1);
            String value = System.getProperty(variable, System.getenv(variable));
            // quoteReplacement keeps $ and \ in a value literal instead of letting
            // appendReplacement read them as group references.
            m.appendReplacement(sb, null==value? "": Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

}
