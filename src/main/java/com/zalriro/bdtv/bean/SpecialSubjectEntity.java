/*
 * Response wrapper whose data is one SpecialSubject, the object
 * SubjectGridAdapter.setSpecialsortData reads.
 */
package com.zalriro.bdtv.bean;

/* *
 * 专题的实体类
 */
public class SpecialSubjectEntity extends BaseResponse{
	private static final long serialVersionUID = 5441681936740344659L;
	private SpecialSubject data;

	public SpecialSubject getData() {
		return data;
	}

	public void setData(SpecialSubject data) {
		this.data = data;
	}

}
