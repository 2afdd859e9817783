/*
 * Maps one row of the TEST_IMAGE table through ORMLite. A row holds an image's bytes, its name, a
 * barcode string, several nullable Integer test settings and a foreign link to the TestPlanResult
 * it belongs to. Queries should use the public String constants, since they are the column names
 * the annotations use. Equality and hashing rest only on the id inherited from BaseEntity, so two
 * instances loaded separately for the same row compare equal.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TEST_IMAGE")
public class TestImage extends BaseEntity {

	/**
	 * Returns 31 plus id.hashCode(), or 31 when id is null; an id whose hashCode is 7 gives 38.
	 * The value changes once ORMLite assigns the id, so an instance put in a hash-based collection
	 * before it is saved may not be found there afterwards.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + ((id == null) ? 0 : id.hashCode());
	}
	
	/**
	 * Equal only when both objects have exactly the same class and their ids are both null or
	 * equal, so any two unsaved images with null ids compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		TestImage other = (TestImage) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	/**
	 * 字段名
	 */
	public static final String PLAN_RESULT_ID        = "plan_result_id";
	public static final String IMAGE_NAME            = "image_name";
	public static final String IMAGE_BARCODE         = "image_barcode";
	public static final String IMAGE_DATA            = "image_data";
	public static final String TEST_TIME             = "test_time";
	public static final String TEST_FROMNOW          = "test_fromnow";
	public static final String TEST_COUNT            = "test_count";
	public static final String TEST_INTERAL          = "test_interal";
	public static final String TEST_EXPOSURE_ABSOLUTE   = "test_exposureAbsolute";

	/**
	 * The plan_result_id column stores only the referenced result's id. foreignAutoRefresh makes
	 * ORMLite load that result's fields on each read. TestPlanResult links back to a TestImage in
	 * the same way, so ORMLite stops at its maxForeignAutoRefreshLevel and leaves deeper objects
	 * with only their id.
	 */
	@DatabaseField(columnName = PLAN_RESULT_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private TestPlanResult testPlanResult;

	public void setTestPlanResult(TestPlanResult taskInfo) {
		this.testPlanResult = taskInfo;
	}

	public TestPlanResult getTestPlanResult() {
		return this.testPlanResult;
	}

	/**
	 * 图片名称
	 */
	@DatabaseField(useGetSet = true, columnName = IMAGE_NAME, dataType = DataType.STRING, canBeNull = true) 
	private String imageName;
	public void setImageName(String name) {
		this.imageName = name;
	}
	public String getImageName() {
		return this.imageName;
	}
	
	/**
	 * 图片数据流
	 */
	@DatabaseField(useGetSet = true, columnName = IMAGE_DATA, dataType = DataType.BYTE_ARRAY, canBeNull = true)
	private byte[] imageData;
	/**
	 * Keeps the array reference as given, with no copy, so later writes into the caller's array
	 * show up in this entity. ORMLite goes through this setter and the getter because useGetSet is
	 * true.
	 */
	public void setImageData(byte[] data) {
		this.imageData = data;
	}
	public byte[] getImageData() {
		return this.imageData;
	}
	
	/**
	 * 图片发送服务器后，服务器返回的barcode，若为失败，则为空
	 */
	@DatabaseField(useGetSet = true, columnName = IMAGE_BARCODE, dataType = DataType.STRING, canBeNull = true) 
	private String imageBarcode;
	public void setImageBarcode(String barcode) {
		this.imageBarcode = barcode;
	}
	public String getImageBarcode() {
		return this.imageBarcode;
	}
	
	/**
	 * 测试时刻的时间戳
	 */
	@DatabaseField(useGetSet = true, columnName = TEST_TIME, dataType = DataType.INTEGER_OBJ, canBeNull = true) 
	private Integer testTime;
	public Integer getTestTime() {
		return testTime;
	}
	public void setTestTime(Integer testTime) {
		this.testTime = testTime;
	}
	
	/**
	 * 从现在开拍
	 */
	@DatabaseField(useGetSet = true, columnName = TEST_FROMNOW, dataType = DataType.INTEGER_OBJ, canBeNull = true) 
	private Integer testFromNow;
	public Integer getTestFromNow() {
		return testFromNow;
	}
	public void setTestFromNow(Integer timeFromNow) {
		this.testFromNow = timeFromNow;
	}
	
	/**
	 * 本次测试连拍次数
	 */
	@DatabaseField(useGetSet = true, columnName = TEST_COUNT, dataType = DataType.INTEGER_OBJ, canBeNull = true) 
	private Integer testCount;
	public Integer getTestCount() {
		return testCount;
	}
	public void setTestCount(Integer testCount) {
		this.testCount = testCount;
	}
	
	/**
	 * 每次曝光时间间隔
	 */
	@DatabaseField(useGetSet = true, columnName = TEST_INTERAL, dataType = DataType.INTEGER_OBJ, canBeNull = true) 
	private Integer testInteral;
	public Integer getTestInteral() {
		return testInteral;
	}
	public void setTestInteral(Integer testInteral) {
		this.testInteral = testInteral;
	}
	
	/**
	 * 最终曝光时间点
	 */
	@DatabaseField(useGetSet = true, columnName = TEST_EXPOSURE_ABSOLUTE, dataType = DataType.INTEGER_OBJ, canBeNull = true) 
	private Integer testExposureAbsolute;
	public Integer getTestExposureAbsolute() {
		return testExposureAbsolute;
	}
	public void setTestExposureAbsolute(Integer testExposureAbsolute) {
		this.testExposureAbsolute = testExposureAbsolute;
	}

	private static final long serialVersionUID = 1L;
}
