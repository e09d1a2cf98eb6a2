package elvolio.jpattern.common.bean;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import elvolio.jaf.common.CObject;
import elvolio.jaf.common.CParam;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUrl;
import elvolio.jaf.lang.CBOOL;

/**
 * 기본이 되는 Bean입니다. 
 * <p>1. HttpServletRequest와 HttpServletResponse를 가지고 있도록 하고, 여러가지 처리를 위한 편의 메서드를 가집니다.
 * <p>2. 사용자의 권한값과 페이지가 요구하는 권한값(makeGrade)을 비교하여 접근권한을 체크합니다.
 */
public abstract class CBaseBean extends CObject implements IBaseMember {


	/**
	 * Grades are bit masks. A page with grade MB_NONE shares no bit with any user, so isMember
	 * always denies it.
	 */
	public static final long MB_NONE = 0x00000000L;


	protected HttpServletRequest   m_req   = null;

	protected HttpServletResponse  m_res  = null;

	protected HttpSession m_sess = null;

	private StringBuffer m_strbURL = null; //query를 만들기 위한 Buffer

	private int m_nCount; //query를 만들기 위한 Buffer 카운터

	private long m_nUserGrade; //로그인된 사용자의 세션 기반으로 만든 권한

	private long m_nSystemGrade; //해당 페이지가 요구하는 권한
	
	private int s_maxsize; // 파일크기를 지정할 변수 

	public CBaseBean() { }
	
	/**
	 * 기본 Bean 클래스입니다.
	 */
	public CBaseBean(HttpServletResponse res, HttpServletRequest req)
	{
		// With either argument null the bean stays unbound, and every method that uses m_req,
		// m_res or m_sess throws until setResReq is called.
		if( res == null || req == null) return;
		m_req = req;
		m_res = res;
		// An existing session is reused; otherwise a new one is created, so m_sess is never null
		// after this.
		m_sess = req.getSession(false);
		if( m_sess == null ) 
			m_sess = req.getSession(true);
	}

	public void setCharacterEncoding(String encoding) throws Exception
	{
		m_req.setCharacterEncoding(encoding);
	}

	/**
	 * 요청 파라미터를 파라미터셋으로 만듭니다.
	 */
	public CParamSet requestToParamSet()
	{
		return new CUrl(m_req).toParamSet();
	}

	/**
	 * 멀티파트 리퀘스트 객체를 euc-kr형태의 파라미터셋으로 만든다.
	 * 
	 * @param asTmp 임시로 저장될 경로
	 * @param asSize request에 들어있는 응용 프로그램파일의 최대크기
	 * @return
	 */
	public CParamSet requestToParamSet(String asTmp, int asSize)
	{
		// asSize is a count of megabytes from 1 to 10. For example, 3 becomes 3*1024*1024 =
		// 3145728 bytes. Any other value gives 512 KB.
		return requestToParamSet(asTmp, getsize(asSize), "euc-kr");
	}
	
	/**
	 * 멀티파트 리퀘스트 객체를 유니코드나 영어형태의 파라미터셋으로 만드는 메소드
	 * 
	 * @param asTmp 임시로 저장될 경로
	 * @param asSize request에 들어있는 응용 프로그램파일의 최대크기
	 * @param asChar 인코딩 문자셋
	 * @return
	 */
	public CParamSet requestToParamSet(String asTmp, int asSize, String asChar)
	{
		// Unlike the two-argument form, asSize is taken here as bytes, unconverted.
		CUrl lcurl = new CUrl(m_req,asTmp,asSize,asChar);
	   	if( !lcurl.toProperties().isEmpty() ) {
			return lcurl.toParamSet();
		}
		// Reached only when the multipart parse produced no properties. The fallback adds the
		// defaults to the same CUrl.
		lcurl.multipartDefAdd(m_req,asTmp,asSize,asChar);
		return lcurl.toParamSet();
	}

	/**
	 * 멀티파트 리퀘스트를 euc-kr 형태의 파라미터셋으로 만드는 메소드
	 * 
	 * @see requestToParamSet
	 * @param asTmp 임시로 파일이 저장될 경로
	 * @param asSize request에 들어있는 응용 프로그램파일의 최대크기
	 * @return
	 */
	public CParamSet multipartReqDefSet(String asTmp,int asSize) {
		return multipartReqDefSet(asTmp,getsize(asSize),"euc-kr");
	}

	/**
	 *  유니코드나 영어형태로 파라미터를 만들기 형태를 정하는 메소드
	 * 
	 * @see multipartReqDefSet
	 * @param asTmp  임시로 파일이 저장될 경로
	 * @param asSize request에 들어있는 응용 프로그램파일의 최대크기
	 * @param asChar 인코딩 문자셋
	 * @return new CUrl(m_req, asTmp, asSize, asChar).toParamSet();
	 */
	public CParamSet multipartReqDefSet(String asTmp,int asSize,String asChar) {
		// asSize is in bytes here. Only the two-argument overload converts from megabytes.
		return new CUrl(m_req, asTmp, asSize, asChar).toParamSet();
	}

	/**
	 * 문자열로 표현된 현재 서버 주소를 구합니다.
	 * @return http://서버명:포트/ 와 같은 형태 문자열
	 */
	public String getServerName()
	{
		return "http://" + m_req.getServerName() + ":" + m_req.getServerPort() + "/";
	}
	
	/**
	 * 요청된 문서에 쓰인 문자셋 형태를 확인합니다.
	 * @return 문서에 쓰인 문자셋
	 */
	public String getRequestEncoding()
	{
		return m_req.getCharacterEncoding();
	}

	/**
	 * URL을 직접 주어 해당 페이지로 이동
	 * @param url 페이지 URL
	 */
	public void sendRedirect(String url)
	{
		try { m_res.sendRedirect(url); } catch(IOException e) { throw new UncheckedIOException(e); }
	}

	/**
	 * 파라미터 이름에 대한 값을 CParam으로 구해옵니다.
	 * 
	 * @param name 파라미터 이름
	 * @return CParam 값 (CParam.isNull = 널값 / CParam.isEmpty() = 빈값)
	 */
	public CParam getParam(String name)
	{
		return CParam.instance(m_req.getParameter(name));
	}

	/**
	 * 파라미터 이름에 대한 값들을 String 배열로 구해옵니다.
	 * 
	 * @param name 파라미터 이름
	 * @return String 배열 (null = 널값)
	 */
	public String[] getParamValues(String name)
	{
		return m_req.getParameterValues(name);
	}

	/**
	 * 세션 이름에 대한 값을 CParam으로 구해옵니다.
	 * 
	 * @param name 파라미터 이름
	 * @return CParam 값 (CParam.isNull = 널값 / CParam.isEmpty() = 빈값)
	 */
	public CParam getSessionParam(String name)
	{
		// The attribute must be a String or null. Any other type throws ClassCastException.
		return CParam.instance((String)m_sess.getAttribute(name));
	}

	/**
	 * 세션을 구해옵니다.
	 * 
	 * @return HttpSession
	 */
	public HttpSession getHttpSession()
	{
		return m_sess;
	}

	/**
	 * 세션 오브젝트 값을 세팅합니다.
	 * 
	 * @param name 파라미터 이름
	 * @param value 파라메터 값
	 */
	public void setSessionParam(String name, Object value)
	{
		m_sess.setAttribute(name, value);
	}
	
	/**
	 * 세션의 int값을 세팅합니다.
	 * 
	 * @param name 파라미터 이름
	 * @param i 파라메터 값
	 */
	public void setSessionParam(String name, int i)
	{
		// Numbers are stored as strings so getSessionParam can read them back. For example, 3 is
		// stored as "3".
		setSessionParam(name, String.valueOf(i));
	}
	
	/**
	 * 세션의 double값을 세팅합니다.
	 * 
	 * @param name 파라미터 이름
	 * @param d 파라메터 값
	 */
	public void setSessionParam(String name, double d)
	{
		setSessionParam(name, String.valueOf(d));
	}
	
	/**
	 * 세션의 float값을 세팅합니다.
	 * 
	 * @param name 파라미터 이름
	 * @param f 파라메터 값
	 */
	public void setSessionParam(String name, float f)
	{
		setSessionParam(name, String.valueOf(f));
	}
	
	/**
	 * 세션 오브젝트 값을 가져옵니다.
	 * 
	 * @param name 파라미터 이름
	 * @return Object 형태의 값
	 */
	public Object getSessionObject(String name)
	{
		return m_sess.getAttribute(name);
	}

	/**
	 * 사용자 권한값을 세팅합니다.
	 * @param long 권한값
	 */
	public void setMember(long nBits)
	{
		m_nUserGrade = nBits;
	}
	
	/**
	 * 페이지가 요구하는 권한값을 가져옵니다.
	 * @return long 권한값
	 */
	public long getMember()
	{
		return m_nSystemGrade;
	}
	
	/**
	 * 권한 설정시 잘못됬을 경우 이동할 페이지를 세팅합니다.
	 * 
	 * @param url page url 지정
	 */
	public void setMovePage(String url)
	{
		// Clears the buffer and the counter so that the next setParam starts the query with "?".
		m_strbURL = new StringBuffer(1024);
		m_strbURL.append(url);
		m_nCount = 0;
	}

	/**
	 * 권한 설정시 잘못됬을 경우 이동할 페이지를 세팅합니다. 파라미터를 붙일 때 사용합니다.
	 * @param sKey 파라미터명
	 * @param sValue 파라미터값
	 */
	public void setParam(String sKey, String sValue)
	{
		// Requires setMovePage first. For example, setMovePage("/a.jsp"), setParam("x","1"),
		// setParam("y","2") gives "/a.jsp?x=1&y=2". Keys and values are appended as given.
		if( m_nCount == 0 ) m_strbURL.append("?"); //초기값이여서 ? 붙이고 아니면 & 붙이고
		else m_strbURL.append("&");
		m_strbURL.append(sKey);
		m_strbURL.append("=");
		m_strbURL.append(sValue);
		m_nCount++;
	}

	/**
	 * HttpServletResponse와 HttpServletRequest를 설정합니다.
	 * 
	 * @param res
	 * @param req
	 */
	public void setResReq(HttpServletResponse res, HttpServletRequest req)
	{
		m_req = req;
		m_res = res;
		m_sess = req.getSession(false);
		if( m_sess == null ) m_sess = req.getSession(true);
	}

	/**
	 * HttpServletResponse를 구합니다.
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getRes()
	{
		return m_res;
	}
	
	/**
	 * HttpServletRequest를 구합니다.
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getReq()
	{
		return m_req;
	}

	/**
	 * 특정 그레이드에 대해 접근권한이 있는지 테스트합니다. 
	 * @param nGrade 필요한 접근권한
	 * @return CBOOL (boolean, int, html)
	 */
	public CBOOL isMember(long nGrade)
	{
		// nGrade is stored as the user's grade. The page grade still comes from makeGrade.
		setMember(nGrade);
		return isMember();
	}

	/**
	 * 해당 페이지에 접근권한을 가지고 있는지 테스트합니다. member그레이드를 사용합니다.
	 * @return CBOOL (boolean, int, html)
	 */
	public CBOOL isMember()
	{
		// The page grade is recomputed on every check, so a subclass may return a different value
		// each call.
		m_nSystemGrade = makeGrade();

		// Access needs at least one shared bit. For example, page 0x3 with user 0x2 passes, and
		// user 0x4 fails.
		if( ( m_nSystemGrade & m_nUserGrade ) == 0)
		{
			// With no move page set, the denial carries an empty URL string.
			if( m_strbURL == null ) m_strbURL = new StringBuffer(2); //초기값이 없으면 없어요 메시지 보이도록
			return new CBOOL(false, 0x08000000, m_strbURL.toString());
		}
		else
			return new CBOOL(true);
	}

	/**
	 * 개별적인 페이지에 필요한 권한을 지정합니다.
	 * @return 해당 페이지에 필요한 권한 값
	 */
	public abstract long makeGrade();

	/**
	* 구현되어 있지 않으며 항상 null을 반환합니다.
	**/
	public static String decode( String astrString )
	{
		return null;
	}

	/**
	* 구현되어 있지 않으며 항상 null을 반환합니다.
	**/
	public static String encode( String astrString )
	{
		return null;
	}
	
	/**
	 * Also stores the result in s_maxsize. Values outside 1 to 10 fall to 512*1024 = 524288 bytes.
	 */
	private int getsize(int asSize){
		
		switch(asSize){
			case 10:
				s_maxsize=10*1024*1024;
				break;
			case 9:
				s_maxsize=9*1024*1024;
				break;
			case 8:
				s_maxsize=8*1024*1024;
				break;
			case 7:
				s_maxsize=7*1024*1024;
				break;
			case 6:
				s_maxsize=6*1024*1024;
				break;
			case 5:
				s_maxsize=5*1024*1024;
				break;
			case 4:
				s_maxsize=4*1024*1024;
				break;
			case 3:
				s_maxsize=3*1024*1024;
				break; 	
			case 2:
				s_maxsize=2*1024*1024;
				break;	
			case 1:
				s_maxsize=1024*1024;
				break;
			default:
				s_maxsize=512*1024;
		    	 
		}
		return s_maxsize;
	}
}
