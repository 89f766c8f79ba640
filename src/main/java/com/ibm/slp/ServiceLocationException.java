package com.ibm.slp;

/** 
 * This exception is used to communicate problems to the application that make
 * it impossible to carry out an operation that has been initiated through a
 * particular method call.
 */
public class ServiceLocationException extends RuntimeException{

    /**
     * errmsg is indexed by these values, so each name must sit at the position equal to its code.
     */
    public static final short OK = 0;
    public static final short LANGUAGE_NOT_SUPPORTED = 1;
    public static final short PARSE_ERROR = 2;
    public static final short INVALID_REGISTRATION = 3;
    public static final short SCOPE_NOT_SUPPORTED = 4;
    public static final short AUTHENTICATION_UNKNOWN = 5;
    public static final short AUTHENTICATION_ABSENT = 6;
    public static final short AUTHENTICATION_FAILED = 7;
    public static final short VERSION_NOT_SUPPORTED = 9;
    public static final short INTERNAL_ERROR = 10;
    public static final short DA_BUSY = 11;
    public static final short OPTION_NOT_SUPPORTED = 12;
    public static final short INVALID_UPDATE = 13;
    public static final short REQUEST_NOT_SUPPORTED = 14;
    public static final short REFRESH_REJECTED = 15;   
    public static final short NOT_IMPLEMENTED = 16;
    public static final short	NETWORK_INIT_FAILED = 17; // Failed to locate addresses to send from
    public static final short	NETWORK_TIMED_OUT = 18;   // Failed to receive reply within the prescribed maximumWait interval.
    public static final short	NETWORK_ERROR = 19;  	  // Failed to send message
    public static final short	INTERNAL_SYSTEM_ERROR = 20; // Unexpected error
    public static final short TYPE_ERROR = 21;
    public static final short BUFFER_OVERFLOW = 22;//buffer overflow
    
    // following are internally defined error message
    static final short PREVIOUS_RESPONDER_OVERFLOW = 100;
    
    /**
     * Position 8 has no constant but keeps its slot so that later names stay aligned with their
     * codes.
     */
    private static final String[] errmsg = {
        "OK",
        "LANGUAGE_NOT_SUPPORTED",
        "PARSE_ERROR",
        "INVALID_REGISTRATION",
        "SCOPE_NOT_SUPPORTED",
        "AUTHENTICATION_UNKNOWN",
        "AUTHENTICATION_ABSENT",
        "AUTHENTICATION_FAILED",
        "",
        "VERSION_NOT_SUPPORTED",
        "INTERNAL_ERROR",
        "DA_BUSY",
        "OPTION_NOT_SUPPORTED",
        "INVALID_UPDATE",
        "REQUEST_NOT_SUPPORTED",
        "REFRESH_REJECTED",
        "NOT_IMPLEMENTED",
        "NETWORK_INIT_FAILED",
        "NETWORK_TIMED_OUT",
        "NETWORK_ERROR",
        "INTERNAL_SYSTEM_ERROR",   
        "TYPE_ERROR",
        "BUFFER_OVERFLOW"
    };

	/**
	 * Separate from Throwable's own cause; getMessage and getCause read this field.
	 */
	Throwable cause = null;
    short errorCode;
    private Object[] extendedReason;
    private String addendum;

    /**
     * This is the constructor for the class.
     * 
     * @param errorCode is on of the predefined error codes defined in this class
     */
    public ServiceLocationException(short errorCode){
        // errmsg is indexed directly, so errorCode must be 0 to 22; PREVIOUS_RESPONDER_OVERFLOW
        // (100) cannot be used with this constructor.
        super(errmsg[errorCode]);
        this.errorCode = errorCode;
        this.extendedReason = null;
	}
    
    /**
     * This is a constructor that allows application to specify the error code and a
     * cause.
     * 
     * @param errorCode is one of the predefined error codes
     * @param cause is the Throwable object that causes the exception
     */
	public ServiceLocationException(short errorCode, Throwable cause)	{  
		// The message comes from the cause rather than errmsg, so any code, including 100, is
		// accepted here.
		super(cause);
		this.cause = cause;
	    this.errorCode = errorCode;
	    this.extendedReason = null;
	}

	/**
	 * Constructor for one string parameter and an array of extended reasons
	 */
	public ServiceLocationException(short errorCode, String msg, 
		Object[] extendedReason){
		// Same 0 to 22 range rule as the single-code constructor, because errmsg is indexed.
		super(errmsg[errorCode]+"("+msg+")");
		this.errorCode = errorCode;
		this.extendedReason = extendedReason;
	}
        
    /**
     * This exception is used to specify the error code based on the predefined error code
     * and the input string message 
     * 
     * @param errorCode the predefined error code
     * @param msg is the message use specify more details
     */
    public ServiceLocationException(short errorCode, String msg){
        super(errmsg[errorCode]+"("+msg+")");
        this.errorCode = errorCode;
        this.extendedReason = null;
    }

	/**
	 * This constructor takes a single extended reason.
	 */
	public ServiceLocationException(short errorCode, String msg, Object extendedReason){
		super(errmsg[errorCode]+"("+msg+")");
		this.errorCode = errorCode;
		this.extendedReason = new Object[] {extendedReason};
	}

	/**
	 * Return an error code
	 */
    public short getErrorCode(){
    	return errorCode;
    }

    /**
     * Sets the underlying cause (nested exception).
     */
    public synchronized Throwable initCause(Throwable cause) {
         if(this.cause != null)
             throw new IllegalStateException("Can't overwrite cause");
         if(cause == this)
             throw new IllegalArgumentException("Self-causation not permitted");
         this.cause = cause;
		  	 
         return this;
    }
    
	/**
	 * Initialize the extendedReason, can be used to redefine the extendedReason
	 */    
	public void setParams(Object[] extendedReason){
		this.extendedReason = extendedReason;
	}

	/**
	 * Return the extendedReason associated with the exception
	 */
	public Object[] getParams(){
		return extendedReason;
	}
    
    /**
     * Returns the detail message, including the message from the
     * nested exception if there is one.
     */
    public String getMessage() {
         if (cause == null) return super.getMessage();
         else
         return super.getMessage() +
                "; nested exception is: \n\t" +
                cause.toString();
    }

    /**
     * Returns the nested exception (cause), or null if there is no
     * cause.
     */
     public Throwable getCause() {
         // A cause equal to this exception is reported as no cause.
         return (cause == this ? null: cause);
     }

	/**
	 * Returns a short description of this error. If the extended parameters are provided
     * they are included with the output.
	 */
	public String toString(){
        String msg = null;
        
        // Codes past the table are printed by number, e.g. 100 gives "Error code(100)".
        if(errorCode < errmsg.length){
            msg = errmsg[errorCode];
        }else{
            msg = "Error code("+errorCode+")";
        }
                
        if(extendedReason != null && extendedReason.length > 0){
			StringBuffer buffer = new StringBuffer();
			buffer.append('(');
            int j = 0;
			// All but the last element are followed by a comma; the last is appended after the
			// loop. Example: {"a", null, 3} gives "(a,null,3)".
			for(j = 0; j < extendedReason.length - 1; j++){
				if (extendedReason[j] != null)
					buffer.append(extendedReason[j].toString());
				else buffer.append("null");
				buffer.append(',');
			}

            buffer.append(extendedReason[j]);

			buffer.append(')');
            // The standard Throwable text goes in front of the parenthesized reasons.
            buffer.insert(0,super.toString());
			return buffer.toString();
		}else
        return super.toString();
	}
    
    /**
     *  Empty entry point.
     */
    public static void main(String[] args){
        return;
    }
}
