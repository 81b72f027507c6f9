package org.pelrarix.groupware.glow.contact.util;

import java.io.IOException;
import java.io.Reader;

/**
 * This is a tokenizer to process the RFC2426 content stream.
 * <p>
 * VCard content is composed of property lines which was constructed by key', part(s)[optional]', and value'
 * property line is followed by another line started by 'space' should be seem as part of the property line.
 * 
 * 
 */
class VCardTokenizer {
	private static final char SEPARATOR_SEMICOLON 	= ';';
	private static final char SEPARATOR_COLON 		= ':';
	private static final char SEPARATOR_COMMA 		= ',';
	private static final char SEPARATOR_CR			= '\r';
	private static final char SEPARATOR_LF			= '\n';
	private static final char CHAR_BLANK			= ' ';
	private static final char CHAR_TAB				= '\t';
	private static final char CHAR_EQUAL			= '=';
	private static final char BLCKSLASH				= '\\';
	//EOF
	private static final int END_OF_STREAM			= -1;

	private       char	_currentChar	= '\0';
	private boolean 	_bLastTokenKey	= true;
	private boolean  	_bNextTokenKey	= true;
	private	boolean		_bLineFinished	= false;
	private boolean		_bEndofStream	= false;
	private Reader 		_rStream		= null;
	
	private VCardTokenizer(){};
	
	VCardTokenizer(Reader r){
		this._rStream = r;
		// Reads the first character so that nextToken can start by inspecting _currentChar.
		getNextChar();
	}
	/**
	 * Fetch the next Token in current property line.
	 * <p>
	 * The given token is either key part or value part of the property line.
	 *  isLastTokenKey() to verify that.
	 */
	String nextToken(){
			
		StringBuffer  tokenBuffer = new StringBuffer();
		String						returnString	= null;
				
		this._bLineFinished = false;
        while ( !_bEndofStream ){
				
			if ( _currentChar == SEPARATOR_LF ){
				int lastIndex = tokenBuffer.length() - 1;
				// The length must be at least two, so a line holding a lone '=' is not joined. CR
				// was already dropped by getNextChar, so "=\r\n" arrives here as '=' followed by
				// LF.
				if ( lastIndex > 0 &&
					 tokenBuffer.charAt( lastIndex ) == CHAR_EQUAL ){
						//remove the quoted-printable soft line break
						tokenBuffer.deleteCharAt( lastIndex );
						getNextChar();
						continue;//process last new line
					}
				//deal with folding property line
				getNextChar();
				// Any run of blanks after a line break marks a continuation and is dropped
				// entirely; a tab after a line break does not continue the line.
				if (_currentChar == CHAR_BLANK  ) {
					//folding, advance to next chunk folding of property line
					while ( _currentChar == CHAR_BLANK && !_bEndofStream ) {
						getNextChar();
					}
					continue;
				}else{
					//new line, so the next token is a key token
					this._bNextTokenKey = true;
					// A line break ends the value token and puts the next line back into key mode.
					returnString = tokenBuffer.toString();
					tokenBuffer = new StringBuffer();
					this._bLastTokenKey = false;
					this._bLineFinished = true;
					return returnString;
				}

			} else if (  _currentChar == SEPARATOR_SEMICOLON ){
				   // Both branches return the text before ';'; they differ only in whether that
				   // text counts as key or value, so key parameters such as "TEL;HOME" come back
				   // as separate key tokens.
				   if (_bNextTokenKey){
					   returnString = tokenBuffer.toString();
					   tokenBuffer = new StringBuffer();
					   this._bLastTokenKey = true;
				   } else {
					   returnString = tokenBuffer.toString();
					   tokenBuffer = new StringBuffer();
					   this._bLastTokenKey = false;
				   }
				   break;
				   
			} else if ( _currentChar == SEPARATOR_COLON ){
				// Only the first ':' of a line switches from key to value; later colons stay in
				// the value.
				if (_bNextTokenKey) {
					_bNextTokenKey = false;
					returnString = tokenBuffer.toString();
					tokenBuffer = new StringBuffer();
					this._bLastTokenKey = true;
					break;
				} else {
					tokenBuffer.append( _currentChar );
				}
			} else if ( _currentChar == BLCKSLASH ){  
				tokenBuffer.append( _currentChar );
				getNextChar();
				// Only "\;" is unescaped. Any other backslash is kept, and the following char is
				// handled by the next loop pass without being consumed here.
				if ( _currentChar == SEPARATOR_SEMICOLON ){
					//escapse ; for a simple semicolon in value part
					//So filter the slash token
					int lastIndex = tokenBuffer.length() - 1;
					tokenBuffer.deleteCharAt( lastIndex );
					tokenBuffer.append( _currentChar );
					getNextChar();
				}
				
				continue;
			} else {
				tokenBuffer.append( _currentChar );
			}
				
			getNextChar();
		}
			
		if ( returnString == null ){
			// The stream ended without a line break, so the pending text is the last value.
			returnString = tokenBuffer.toString();
			this._bLastTokenKey = false;
			this._bLineFinished = true;
		}
		// Consumes the ';' or ':' that ended the token.
		getNextChar();
		return returnString;
	}
	/**
	 * check if the stream is in EOF state.
	 * 
	 */
	boolean hasMoreTokens(){
		// Turns false once a read has returned end of stream; _currentChar keeps its last value
		// from then on.
		return !this._bEndofStream;
	}
	/**
	 * check if the last returning token is key part of the property line or value part.
	 * 
	 * @return true if the last returning token is key part of the property line or false.
	 * 
	 */
	boolean isLastTokenKey(){
		return _bLastTokenKey;
	}
	/**
	 * check whether the last given token is the end of the line.
	 * 
	 * @return true if the last returning token is in the end of a property line.
	 */
	boolean isLineFinished(){
		return _bLineFinished;
	}
	/**
	 * Read next char from inner stream.
	 * and skip space after ":" directly.
	 * 
	 * 
	 */
	private void getNextChar(){
		try {
			int i = _rStream.read(); 
			// _currentChar still holds the previous char here, so blanks and tabs are skipped
			// after every colon, including colons inside a value.
			if  ((this._currentChar==SEPARATOR_COLON)) {
				//skip blank after ':'
				while((i==CHAR_BLANK)||(i==CHAR_TAB)) {
					i = this._rStream.read();
				}
			}
			
			// A single CR is dropped wherever it appears, so CRLF line ends reach nextToken as LF.
			if (i==SEPARATOR_CR  ) {
				//eat "CR"
				i=this._rStream.read();
			}
			if (  i != END_OF_STREAM 
				)
				_currentChar = (char)i;
			else
				_bEndofStream = true;
		} catch (IOException e) {
			// On a read failure, neither the current char nor the end-of-stream flag changes.
			e.printStackTrace();
		}
	}
}
