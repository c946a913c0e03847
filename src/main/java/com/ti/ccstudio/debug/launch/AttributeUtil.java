/*
 * Static overloads write one attribute on a launch configuration working copy only when the write
 * would change something, and return whether a write was made. Three-argument forms compare with
 * the stored value, reading an absent attribute as false, 0 or null. Four-argument forms also skip
 * the write when an absent attribute would receive its default. For String, List, Map and Set they
 * store null rather than a value equal to the default. If reading the old value throws
 * CoreException, each overload writes anyway and reports true, so callers can use the result as a
 * dirty flag.
 */
package com.ti.ccstudio.debug.launch;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Class that contains methods for changing an attribute value on a working copy. Used to cut down on code explosion.
 */
public class AttributeUtil {

	/**
	 * Absent attributes read as false, so setting false on a missing attribute writes nothing and
	 * returns false; setting true writes and returns true.
	 */
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
		                       String attributeName, 
		                       boolean value) {
		try {
			boolean oldValue = configuration.getAttribute( attributeName, false );
			boolean changed = (oldValue != value );			
			if( !changed ){
				return false;
			}
			
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}
	
	/**
	 * hasAttribute separates "absent" from "stored equal to default": with value=true and
	 * defaultValue=true, an absent attribute stays absent (false), while a stored false is
	 * overwritten (true).
	 */
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
		                       String attributeName, 
		                       boolean value,
		                       boolean defaultValue) {
		try {
			if( configuration.hasAttribute( attributeName ) ) {
				boolean oldValue = configuration.getAttribute( attributeName, defaultValue );
				boolean changed = (oldValue != value );			
				if( !changed ){
					return false;
				}
			} else {
				// did not exist, check if need to add -- if the
				// value is the default value, then don't bother
				// adding the new attribute
				if( value == defaultValue ) {
					return false;
				}
			}
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}
	
	/**
	 * Absent attributes read as 0, so setting 0 on a missing attribute is a no-op that returns
	 * false.
	 */
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
		                       String attributeName, 
		                       int value ) {
		try {
			int oldValue = configuration.getAttribute( attributeName, 0 );
			boolean changed = (oldValue != value );			
			if( !changed ){
				return false;
			}
			
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}

	/**
	 * Same rule as the boolean default form: a missing attribute is left missing when value equals
	 * defaultValue, for example value=5 and default=5 returns false without writing.
	 */
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
						   String attributeName, 
						   int value,
						   int defaultValue) {
		try {
			if( configuration.hasAttribute( attributeName ) ) {
				int oldValue = configuration.getAttribute( attributeName, defaultValue );
				boolean changed = (oldValue != value );			
				
				if( !changed ){
					return false;
				}
			} else {
				// did not exist, check if need to add -- if the
				// value is the default value, then don't bother
				// adding the new attribute
				if( value == defaultValue ) {
					return false;
				}
			}
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}
	
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
	                       String attributeName, 
	                       String value ) {
		try {
			String oldValue = configuration.getAttribute( attributeName, (String)null );
			
			// Reference equality covers the case where both the stored value and the argument are
			// null, which the equals check below cannot handle.
			if( oldValue == value ) {
				return false;
			}
			
			// A null stored value with a non-null argument skips this test and is written; a
			// stored value with a null argument fails equals and is written as null.
			if( oldValue != null ) {
				if( oldValue.equals( value ) ) {
					return false;
				}
			} 
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}

	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
							   String attributeName, 
							   String value, 
						       String defaultValue ) {
		try {
			// Here an absent attribute and a stored null are the same case, because there is no
			// hasAttribute call.
			String oldValue = configuration.getAttribute( attributeName, (String)null );
			
			if( oldValue == null ) {				
				if( value == null ) {
					return false;
				}
				
				// value is non-null at this point, so the equals call cannot fail; a value equal
				// to the default is not added.
				if( value.equals( defaultValue ) ) {
					return false;
				}
				
				configuration.setAttribute( attributeName, value );
				return true;
			}
			
			// Example: stored "a", value "b", default "b" stores null and returns true; with
			// default "c" it stores "b".
			if( !oldValue.equals( value ) ) {				
				if( defaultValue == null ) {
					configuration.setAttribute( attributeName, value );
					return true;
				}
				
				if( defaultValue.equals( value ) ) {
					configuration.setAttribute( attributeName, (String)null );
					return true;
				}
				
				configuration.setAttribute( attributeName, value );
				return true;
			}
		}
		catch( CoreException coreEx ) {
			// Applies the same default-to-null choice as the normal path, but without a
			// comparison, so it always reports true.
			if( defaultValue == null ) {
				configuration.setAttribute( attributeName, value );
				return true;
			}
			
			if( defaultValue.equals( value ) ) {
				configuration.setAttribute( attributeName, (String)null );
				return true;
			}
			
			configuration.setAttribute( attributeName, value );
			return true;
		}

		// Reached only when the stored string equals value.
		return false;
	}
	
	
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
	                           String attributeName, 
	                           List< String > value ) {
		try {
			// The typed null variable picks the List overload of getAttribute; a bare null would
			// not select one.
			List< String > oldValue = null;
			oldValue = configuration.getAttribute( attributeName, oldValue );
			
			if( oldValue == value ) {
				return false;
			}
			
			if( oldValue != null ) {
				if( oldValue.equals( value ) ) {
					return false;
				}
			} 
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}

	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
							   String attributeName, 
							   List< String > value, 
						       List< String > defaultValue ) {
		try {
			// Unlike the String form, presence is checked explicitly; the stored list is then
			// compared with value.
			if( configuration.hasAttribute( attributeName ) ) {
				List< String > oldValue =
					configuration.getAttribute( attributeName, defaultValue );
				
				if( !oldValue.equals( value ) ) {				
					if( defaultValue == null ) {
						configuration.setAttribute( attributeName, value );
						return true;
					}
					
					if( defaultValue.equals( value ) ) {
						configuration.setAttribute( attributeName, (List<String>)null );
						return true;
					}
					
					configuration.setAttribute( attributeName, value );
					return true;
				}
				// The stored list already equals value.
				return false;
			}
			else {
				// did not exist, check if need to add -- if the
				// value is the default value, then don't bother
				// adding the new attribute
				if( value == null ) {
					return false;
				}
				
				if( value.equals( defaultValue ) ) {
					return false;
				}
				
				configuration.setAttribute( attributeName, value );
				return true;
			}
		}
		catch( CoreException coreEx ) {
			if( defaultValue == null ) {
				configuration.setAttribute( attributeName, value );
				return true;
			}
			
			if( defaultValue.equals( value ) ) {
				configuration.setAttribute( attributeName, (List<String>)null );
				return true;
			}
			
			// Falls through to the final return, so the CoreException path also reports true.
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}
	
	
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
	                           String attributeName, 
	                           Map< String, String > value ) {
		try {
			// Typed null again selects the Map overload of getAttribute.
			Map< String, String > oldValue = null;
			oldValue = configuration.getAttribute( attributeName, oldValue );
			
			if( oldValue == value ) {
				return false;
			}
			
			if( oldValue != null ) {
				if( oldValue.equals( value ) ) {
					return false;
				}
			} 
			configuration.setAttribute( attributeName, value );
		}
		catch( CoreException coreEx ) {
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}

	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
							   String attributeName, 
							   Map< String, String > value, 
						       Map< String, String > defaultValue ) {
		try {
			// Same present/absent rules as the List form, applied to string maps.
			if( configuration.hasAttribute( attributeName ) ) {
				Map< String, String > oldValue =
					configuration.getAttribute( attributeName, defaultValue );
				
				if( !oldValue.equals( value ) ) {				
					if( defaultValue == null ) {
						configuration.setAttribute( attributeName, value );
						return true;
					}
					
					if( defaultValue.equals( value ) ) {
						configuration.setAttribute( attributeName, (Map<String, String>)null );
						return true;
					}
					
					configuration.setAttribute( attributeName, value );
					return true;
				}
				return false;
			}
			else {
				// did not exist, check if need to add -- if the
				// value is the default value, then don't bother
				// adding the new attribute
				if( value == null ) {
					return false;
				}
				
				if( value.equals( defaultValue ) ) {
					return false;
				}
				
				configuration.setAttribute( attributeName, value );
				return true;
			}
		}
		catch( CoreException coreEx ) {
			if( defaultValue == null ) {
				configuration.setAttribute( attributeName, value );
				return true;
			}
			
			if( defaultValue.equals( value ) ) {
				configuration.setAttribute( attributeName, (Map<String, String>)null );
				return true;
			}
			
			// Like the List form, this falls through to return true.
			configuration.setAttribute( attributeName, value );
		}

		return true;
	}
	
	public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
                               String attributeName, 
                               Set<String> value ) {
        try {
            // Typed null selects the Set overload of getAttribute.
            Set< String > oldValue = null;
            oldValue = configuration.getAttribute( attributeName, oldValue );
            
            if( oldValue == value ) {
                return false;
            }
            
            if( oldValue != null ) {
                if( oldValue.equals( value ) ) {
                    return false;
                }
            } 
            configuration.setAttribute( attributeName, value );
        } catch( CoreException coreEx ) {
            configuration.setAttribute( attributeName, value );
        }

        return true;
    }

    public static boolean set( ILaunchConfigurationWorkingCopy configuration, 
                               String attributeName, 
                               Set<String> value, 
                               Set<String> defaultValue ) {
        try {
            if( configuration.hasAttribute( attributeName ) ) {
                // Only equals is called on the old value, so a wildcard type is enough here.
                Set<?> oldValue = configuration.getAttribute( attributeName, defaultValue );
                
                if( !oldValue.equals( value ) ) {                
                    if( defaultValue == null ) {
                        configuration.setAttribute( attributeName, value );
                        return true;
                    }
                    
                    if( defaultValue.equals( value ) ) {
                        configuration.setAttribute( attributeName, (Set<String>)null );
                        return true;
                    }
                    
                    configuration.setAttribute( attributeName, value );
                    return true;
                }
                return false;
            } else {
                // did not exist, check if need to add -- if the
                // value is the default value, then don't bother
                // adding the new attribute
                if( value == null ) {
                    return false;
                }
                
                // value is non-null here; adding a set equal to the default is skipped.
                if( value.equals( defaultValue ) ) {
                    return false;
                }
                
                configuration.setAttribute( attributeName, value );
                return true;
            }
        } catch( CoreException coreEx ) {
            if( defaultValue == null ) {
                configuration.setAttribute( attributeName, value );
                return true;
            }
            
            if( defaultValue.equals( value ) ) {
                configuration.setAttribute( attributeName, (Set<String>)null );
                return true;
            }
            
            // Falls through to return true, like the other CoreException paths.
            configuration.setAttribute( attributeName, value );
        }

        return true;
    }
}
