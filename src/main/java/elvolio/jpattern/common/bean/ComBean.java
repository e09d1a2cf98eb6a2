package elvolio.jpattern.common.bean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import elvolio.jaf.common.CParamSet;

/**
 * 각 컨퍼넌트에서 공통으로 쓰이는 Base 클래스입니다.
 */
public class ComBean extends CBaseBean {

	/**
	 * 기본 생성자
	 */
	public ComBean() {
	}

	/**
	 * HttpServletResponse와 HttpServletRequest를 설정합니다.
	 */
	public ComBean(HttpServletResponse res,HttpServletRequest req)
	{
		super(res,req);
	}

	public long makeGrade()
	{
		// Grade 0 shares no bit with any user, so isMember on a plain ComBean always fails and
		// isLogin always returns false.
		return CBaseBean.MB_NONE;
	}

	public CParamSet requestToParamSet() {
		return super.requestToParamSet();
	}
	
	/**
	 * 로그인 여부를 판단하는 함수 
	 * @return 로그인된 사용자일경우 true, 아닌사용자일경우 false
	 */
	public boolean isLogin() {
		//단순 공통컴포넌트에서 인터페이스를 위해서 선언만 해놓은 것임...
		if( makeGrade() != MB_NONE ) return  true;
		return false;
	}
}
