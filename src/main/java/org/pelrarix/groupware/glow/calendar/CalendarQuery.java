package org.pelrarix.groupware.glow.calendar;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

/**
 * A <code>CalendarQuery</code> object specifies query conditions for searching 
 * a <code>Calendar</code> object.  
 * <p>
 * The mandatory conditions include the start time, the end time, and the type 
 * of calendar items to include. The start and end time can restrict the range 
 * of the searched items either by overlapping time interval or completely 
 * inclusive the time interval. The type, implemented in the term of 
 * <code>CalItem.getItemType()</code>, provides more fine-grain 
 * control in searching user's preference. 
 * <p>
 * This class also provides a method <code>isSatisfiedBy(CalendarItem)</code> to 
 * efficiently determine if a calendar item matches the query conditions, or 
 * vice versa.
 *
 * @see Calendar
 * @see CalendarItem
 * @see CalRequirement
 */
public class CalendarQuery {

    /**
     * Syntax errors are only printed to stderr; callers see them as an ordinary non-match from
     * isSatisfiedBy.
     */
    private static final String SYNTAX_ERR_PROMPT = "Syntax error in the query!";

    /**
     * NOOP means no operator has been seen yet. END and ERR come only from the tokenizer. COMMA is
     * recognized, but the evaluator has no case for it, so commas have no effect.
     */
    private enum Token {NOOP, AND, OR, NOT, LBRACKET, RBRACKET, COMMA, DIGIT, END, ERR}
    /*
     * "There are 7 defined operators, those are "!", "&&", "||", "(", ")", 
     * "," and "<DIGIT>"."
     */

    //mandatory
    private DateTime _start;
    private DateTime _end;
    private int _itemTypes;
    private boolean _byRange;
    //optional
    private List<CalRequirement> _requirements = null;
    /**
     * While this is null, the requirements are never consulted, and any item that passes the time
     * and type test matches.
     */
    private String _exp = null;
    //processing assist
    private Stack _expStack;
    private int _pointer;
    private int _digit;
    private Token _curOp;

    /**
     * Creates a query object with given query conditions. <code>start</code> and 
     * <code>end</code> define the time range of the query. Unacceptable value 
     * for either of these two parameters might cause exceptions. 
     * <code>itemTypes</code> selects the types of the query triggers. 
     * <p>
     * Query conditions include start time, end time and type only. Call 
     * <code>setRequirements(List)</code> to specify more conditions.
     * 
     * @param start beginning of the time range. It cannot be after 
     * <code>end</code> and of course cannot be <code>null</code>.
     * @param end end of the time range. It cannot be before <code>start</code> 
     * and of course cannot be <code>null</code>.
     * @param itemTypes types of calendar items being included. Its values can be 
     * the combination of <code>TYPE_MEETING</code>, <code>TYPE_TASK</code>, and 
     * <code>TYPE_JOURNAL</code>.
     * @param byRange Indicates whether the query should try to return calendar 
     * items overlapping the time interval defined by <code>start</code> and 
     * <code>end</code> as much as possible. Otherwise, the query tends to return 
     * only completely inclusive calendar items. 
     * @see Calendar
     */
    public CalendarQuery( DateTime start, Duration duration, int itemTypes )
    {
        // start is dereferenced to compute the end, so the Duration forms need a non-null start.
        this(start, start.adjust(duration), itemTypes, true);
    }

    public CalendarQuery( DateTime start, Duration duration, 
                                        int itemTypes, boolean byRange)
    {
        this(start, start.adjust(duration), itemTypes, byRange);
    }

    public CalendarQuery( DateTime start, DateTime end, int itemTypes )
    {
        this(start, end, itemTypes, true);
    }
    
    public CalendarQuery( DateTime start, DateTime end, 
                                        int itemTypes, boolean byRange )
    {
        _start = start;
        _end = end;
        _itemTypes = itemTypes;
        _byRange = byRange;
        // The stack is created once and cleared at the start of every evaluation.
        _expStack = new Stack();
    }


    /**
     * Creates a query object that represents any calendar items in total 
     * calendar.
     * 
     * @see #CalendarQuery(int i)
     */
    public CalendarQuery() 
    {
        // Both _start and _end are left null here.
        this(null, (DateTime)null, 22, true);
    }

    public CalendarQuery(int itemTypes) 
    {
        this(null, (DateTime)null, itemTypes, true);
    }
    
    public CalendarQuery(int itemTypes, boolean byRange)
    {
        this(null, (DateTime)null, itemTypes, byRange);   
    }

    public CalendarQuery(DateTime start, int itemTypes) 
    {
        this(start, (DateTime)null, itemTypes, true);
    }
    
    public CalendarQuery(DateTime start, int itemTypes, boolean byRange) 
    {
        this(start, (DateTime)null, itemTypes, byRange);
    }
    
    public CalendarQuery(DateTime start, DateTime end) 
    {
        this(start, end, 22, true);
    }
    
    public CalendarQuery(DateTime start, DateTime end, boolean byRange) 
    {
        this(start, end, 22, byRange);
    }
    
    /**
     * Assigns the beginning time for this query.
     *
     * @param start start time
     */
    public void setStartTime( DateTime start )
    {
        _start = start;
    }

    /**
     * Gets the beginning time of this query.
     * 
     * @see #setStartTime(DateTime start)
     */
    public DateTime getStartTime()
    {
        return _start;
    }

    /**
     * Assigns the end time for this query.
     *
     * @param end end time
     */
    public void setEndTime( DateTime end )
    {
        _end = end;
    }

    /**
     * Gets the end time of this query.
     * 
     * @see #setEndTime(DateTime end)
     */
    public DateTime getEndTime()
    {
        return _end;
    }

    /**
     * Sets the types of the calendar items being included. The type is 
     * implemented in the term of <code>CalItem.getItemType()</code>.  Its values 
     * can be the combination of <code>CalItem.TYPE_MEETING</code>, 
     * <code>CalItem.TYPE_TASK</code>, and <code>CalItem.TYPE_JOURNAL</code>.
     * 
     * @param itemTypes The type of calendar items being included. Its values can  
     * be the combination of <code>CalItem.TYPE_MEETING</code>, 
     * <code>CalItem.TYPE_TASK</code>, and <code>CalItem.TYPE_JOURNAL</code>. 
     * @see CalItem#getItemType()
     * @see #getItemTypes()
     */
    public void setItemTypes(int itemTypes)
    {
        _itemTypes = itemTypes;
    }

    /**
     * Gets the type of calendar items being included in the query.
     * 
     * @see #setItemTypes(int itemType)
     */
    public int getItemTypes()
    {
        return _itemTypes;
    }

    /**
     * Determines whether to include calendar items having any overlap over this 
     * query's time range. Those completely locating between <code>start</code> 
     * and <code>end</code> are also included.
     * 
     * @param byRange indicates whether calendar items having any overlap over 
     * the time range should be included if possible 
     * @see #isByRange()
     */
    public void setByRange(boolean byRange)
    {
        _byRange = byRange;
    }

    /**
     * Gets the assignment for the search-by-range query condition.
     * 
     * @return The assignment for the search-by-range query condition. Default is 
     * <code>true</code>.
     * @see #setByRange(boolean byRange)
     */
    public boolean isByRange()
    {
        return _byRange;
    }

    /**
     * Sets a list of additional conditions to screen the calendar items. Its 
     * existence is not mandatory for the query. Before assigning a 
     * non-null <code>List</code>, this query has nothing to do with 
     * <code>isSatisfiedBy(CalendarItem)</code>. Therefore, any CalendarItem 
     * within the query's time range is considered satisfying the query.
     * <p>
     * An alternative to the List of <code>CalRequirement</code> is the 
     * expression where the condition for each calendar item has been seperated 
     * from each other and use natural number instead. For example, the 
     * expression <i>(0 && 1) || 2</i> combines the first three conditions 
     * in the list <code>requirements</code>.
     * <p>
     * If both <code>requirements</code> and <code>expression</code> are 
     * assigned for the query, they can by no means conflicts with each other. 
     * They are just two different representations for the query requirements.
     *
     * @param requirements conditions to screen the calendar items. Any 
     * calendar item out of the query's time range is always unconcerned with 
     * this condition.
     * @see #getExpression()
     * @see #setExpression(String exp)
     * @see #getRequirements()
     */
    public void setRequirements( List<CalRequirement> requirements )
    {
        _requirements = requirements;
    }

    /**
     * Gets the <code>List</code> of the additional query requirements.
     * 
     * @return A <code>List</code> of the additional requirements. Might be 
     * <code>null</code>.
     * @see #setRequirements(List requirment)
     */
    public List getRequirements()
    {
        return _requirements;
    }

    /**
     * Sets the expression of additional requirements for this query. The 
     * Natural numbers are used to denotes the requirements in 
     * <code>requirements</code>. See <code>setRequirements(List)</code> for 
     * details about the relationship between the expression and the 
     * requirements.
     * <p>
     * Grammar:
     * <pre><code>
     * [<Exp> <Op> ] STATEMENT
     * STATEMENT   = ( <Logic> | <Ident> ) |
     *               (<Logic> <Op> <Ident>) | ...
     * Logic       = [!][(<Exp>)]
     * Ident       = [!]<NATURAL_NUM>
     * Op          = && | ||
     * </code></pre>
     * Example: <i>(0 && 3) || 2</i>
     *
     * @param exp conditions locating in <code>requirements</code>
     * @see #getExpression()
     * @see #setRequirements( List requirements )
     * @see #getRequirements()
     */
    public void setExpression( String exp )
    {
        _exp = exp;
    }

    /**
     * Gets the expression of the query's additional requirements.
     * 
     * @return The expression of additional requirements. Might be 
     * <code>null</code>.
     * @see #setExpression( String exp )
     */
    public String getExpression()
    {
        return _exp;
    }

    /**
     * Indicates whether the <code>calItem</code> satisfies the current 
     * query.
     *
     * @param calItem item satisfied or not.
     * @param fullTest indicates whether time and type infomation should be take 
     * into account
     * @return <code>true</code> if <code>calItem</code> satisfies the 
     * query; <code>false</code>, otherwise.
     */
    public boolean isSatisfiedBy(CalendarItem calItem)
    {
        return isSatisfiedBy(calItem, true);
    }

    public boolean isSatisfiedBy(CalendarItem calItem, boolean fullTest)
    {
        // The time and type test runs before the expression, so an item that fails it never
        // reaches the requirements. Pass false to skip the test when the caller has already
        // filtered.
        if( fullTest )
            if(!simpleTest(calItem) )
                return false;
        
        // With no expression, a requirements list that has been set is still ignored.
        if( _exp==null )
            return true;
        
        // Reset the shared parse state, because a previous call may have left entries on the stack
        // or the pointer mid-string.
        _expStack.clear();
        _pointer=0;
        _curOp = Token.NOOP;

        for(Token token = nextToken(); token!=Token.END; token = nextToken())
            switch(token)
            {
            case ERR:
                return returnFalse(SYNTAX_ERR_PROMPT);
                
            case DIGIT:
            {
                boolean satisfied;
                
                // An index beyond the list counts as satisfied. This includes a negative index
                // produced by an overflowed number. For example, with two requirements, "5"
                // evaluates to true.
                try
                {
                    //condition turns false and subsq condition will be neglected
                    //condition turns true and this condition will be neglected
                    CalRequirement req = _requirements==null ? null : _requirements.get( _digit );
                    satisfied = req==null || req.isSatisfiedBy( calItem );
                }
                catch( IndexOutOfBoundsException ioobe )
                {
                    satisfied = true;   // out of bounds
                }
                
                // pushBool may record the value and skip ahead to the closing bracket when this
                // operand decides the current operator.
                if( !pushBool(satisfied) )
                    return returnFalse(SYNTAX_ERR_PROMPT);
            }
                break;
                
            // The operator stays on the stack so that, after a bracket closes, getCurrentOperator
            // can recover the operator that applies outside it.
            case AND: case OR: case NOT:
                _expStack.push( token );
                _curOp = token;
                break;
                
            case LBRACKET:
                _expStack.push( token );
                break;
                
            // A closing bracket folds the bracketed operands into a single Boolean.
            case RBRACKET:
                if( !adjustStack() )
                    return returnFalse(SYNTAX_ERR_PROMPT);
                break;
            }

        // simple error checking
        if( _expStack.size()==1 )
        {
            // Exactly one entry must remain, and it must be a Boolean. A leftover operator or
            // bracket is reported as a syntax error.
            try
            {
                Boolean result = (Boolean)_expStack.pop();
                return result.booleanValue();
            }
            catch( ClassCastException cce )
            {
                return returnFalse(SYNTAX_ERR_PROMPT);
            }
        }
        else
            return returnFalse(SYNTAX_ERR_PROMPT);
    }
    
    /**
     * Passes when the item's interval meets the query's interval and the item's type shares at
     * least one bit with _itemTypes. A zero mask rejects every item. _byRange is not consulted
     * here.
     */
    private boolean simpleTest(CalendarItem calItem)
    {
        DateTime start = calItem.getStartTime();
        DateTime end = calItem.getEndTime();

        return !start.after(_end) && !end.before(_start) &&
               ((calItem.getItemType() & _itemTypes)!=0);
    }
    
    /**
     * Reads one token starting at _pointer and leaves _pointer just past it. Only the space
     * character counts as a blank.
     */
    private Token nextToken()
    {
        if( _pointer>=_exp.length() )
            return Token.END;
        
        char ch;
        
        // skip blanks; trailing blanks end the expression
        for( ch=_exp.charAt(_pointer++); ch==' ';
             ch=_exp.charAt(_pointer++) )
            if( _pointer>=_exp.length() )
                return Token.END;
        
        switch( ch )
        {
        case ',':
            return Token.COMMA;
            
        case '!':
            return Token.NOT;
            
        // A single '|' or '&' is an error. The character after it is consumed whether or not it
        // matches, so "|x" yields ERR with x already skipped.
        case '|':
            if( _pointer<_exp.length() && _exp.charAt(_pointer++)=='|' )
                return Token.OR;
            else
                return Token.ERR;
        case '&':
            if( _pointer<_exp.length() && _exp.charAt(_pointer++)=='&' )
                return Token.AND;
            else
                return Token.ERR;
                
        case '(':
            return Token.LBRACKET;
            
        case ')':
            return Token.RBRACKET;
            
        default:
            if( Character.isDigit(ch) )
            { 
                _digit = 0;
                // Step back onto the first digit and accumulate decimal digits. The first
                // non-digit is put back, so "12)" gives _digit 12 with _pointer on ")". A long
                // digit run wraps around int.
                for( _pointer--; _pointer<_exp.length();
                     _digit=_digit*10+Character.digit(ch, 10) )
                    if( Character.isDigit(ch=_exp.charAt(_pointer++)) )
                        ;
                    else
                    {
                        _pointer--;
                        return Token.DIGIT;
                    }
                                   
                return Token.DIGIT;
            }
            else
                return Token.ERR;
        }
    }
    
    /**
     * Pops operands down to the nearest '(' and applies the token found beneath that '(' to them.
     * Fails when there is no '(', or when the entry beneath it is missing or is not a Token.
     */
    private boolean adjustStack()
    {
        Stack<Boolean> operandStack = new Stack<Boolean>();
        
        for( Object item=null; !_expStack.empty(); )
            if( (item=_expStack.pop())==Token.LBRACKET )
            {
                try
                {
                    int calcResult;
                    
                    Token operator = (Token)_expStack.pop();
                    calcResult = calculate(operator, operandStack); 
                    if( calcResult==-1 )
                        return false;
                    
                    // The bracket's result is pushed under the nearest operator outside it, so it
                    // can in turn short-circuit the enclosing level.
                    _curOp = getCurrentOperator();
                    pushBool( calcResult==1 );
                    return true;
                }
                catch( ClassCastException cce )
                {
                    return false;
                }
                catch( EmptyStackException ese )
                {
                    return false;
                }
            }
            else if( item instanceof Boolean )
                operandStack.push( (Boolean)item );
            else
                return false;
        
        return false;
    }
    
    /**
     * Returns the topmost AND, OR or NOT on the stack, skipping brackets and Booleans. Returns
     * NOOP when none remains.
     */
    private Token getCurrentOperator()
    {
        for( int i=_expStack.size()-1; i>=0; i-- )
        {
            Object item = _expStack.get(i);
            if( (item instanceof Token) )
            {
                Token op = (Token)item;
                switch(op)
                {
                case AND: case OR: case NOT:
                    return op;
                }
            }
        }
                    
        return Token.NOOP;
    }
    
    /**
     * Returns 1 for true, 0 for false and -1 for a token that is not an operator. AND and NOT both
     * conjoin the operands, and NOT then negates; NOT over TRUE, FALSE gives 1. With no operands,
     * AND gives 1, NOT gives 0 and OR gives 0.
     */
    private int calculate(Token operator, Stack<Boolean> operandStack)
    {
        boolean bValue;
        
        switch( operator )
        {
        case AND: case NOT:
            bValue = true;
            while( !operandStack.empty() )
            {
                boolean b = operandStack.pop();
                bValue = bValue && b;
                if( !bValue ) break;
            }
            break;
            
        case OR:
            bValue = false;
            while( !operandStack.empty() )
            {
                boolean b = operandStack.pop();
                bValue = bValue || b;
                if( bValue ) break;
            }
            break;
            
        default:   // NOOP, LBRACKET, RBRACKET, END etc
            return -1;
        }
        
        if( operator==Token.NOT )
            bValue = !bValue;
            
        return bValue? 1 : 0;
    }
    
    /**
     * Only decisive operands are stored: a false under AND or NOT, a true under OR. After storing
     * one, the rest of the bracket is skipped. Non-decisive values are dropped. Before any
     * operator (NOOP), every value is pushed.
     */
    private boolean pushBool(boolean value)
    {
        switch( _curOp )
        {
        case AND: case NOT:
            if( !value )
            {
                _expStack.push(Boolean.FALSE);
                return toPeerBracket();
            }
            else
                return true;
            
        case OR:
            if( value )
            {
                _expStack.push(Boolean.TRUE);
                return toPeerBracket();
            }
            else
                return true;
          
        case NOOP:
            _expStack.push(new Boolean(value));
            return true;
            
        // _curOp is only ever assigned AND, OR, NOT or NOOP, so this branch is not taken.
        default:
            System.err.println("Can't reach here!");
            return false;
        }
    }
    
    /**
     * Moves _pointer to the ')' that closes the current level without consuming it, so the next
     * token read is RBRACKET. Nested pairs are skipped whole. Returns false if the string ends
     * first.
     */
    private boolean toPeerBracket()
    {
        int bracketCount = 1;
      
        while( _pointer<_exp.length() )
        {
            char ch = _exp.charAt(_pointer);
            
            if( ch=='(' )
                bracketCount++;
            else if( ch==')' )
                if( --bracketCount==0 ) 
                    return true;
            
            _pointer++;
        }
        
        return false;    
    }

    private static boolean returnFalse(String prompt)
    {
        System.err.println(prompt);
        return false;        
    }
}
