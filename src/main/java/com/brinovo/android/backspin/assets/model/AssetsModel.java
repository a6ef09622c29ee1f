/*
 * Base class for asset entities. It holds the server id (also the primary key), the type, the
 * modification time and the scope id. equals and hashCode use id, type and scope id together, so
 * the same id in two scopes, or with two types, counts as two different objects. fillFrom lets a
 * subclass take these identity fields from another entity.
 */
package com.brinovo.android.backspin.assets.model;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.Scoped;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class AssetsModel extends BaseEntity implements Scoped {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public final static String Id = "id";
	public final static String Type = "type";
	public final static String ModifiedAt = "modifiedAt";
	public final static String ScopeId = "scopeId";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	@SerializedName(Id)
	@DatabaseField(columnName = Id, id = true)
	protected String mId;

	@SerializedName(Type)
	@DatabaseField(columnName = Type)
	protected String mType;

	@SerializedName(ModifiedAt)
	@DatabaseField(columnName = ModifiedAt)
	protected String mModifiedAt;

	/**
	 * This is a plain int column, so JSON without scopeId leaves it at 0.
	 */
	@SerializedName(ScopeId)
	@DatabaseField(columnName = ScopeId)
	protected int mScopeId;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getType() {
		return mType;
	}

	public String getModifiedAt() {
		return mModifiedAt;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="override: BaseEntity">

	@Override
	public String getServerId() {
		// The server id is the same value as the primary key mId.
		return mId;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="override: Scoped">

	@Override
	public int getScopeId() {
		return mScopeId;
	}

	@Override
	public void setScopeId(int id) {
		mScopeId = id;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Internal">

	protected void fillFrom(AssetsModel other,
			String type) {
		// mType comes from the argument, not from other. mModifiedAt is copied but takes no part
		// in equals or hashCode.
		mType = type;
		mId = other.mId;
		mScopeId = other.mScopeId;
		mModifiedAt = other.mModifiedAt;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="override: Object">

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AssetsModel model = (AssetsModel) o;

		if (mScopeId != model.mScopeId) {
			return false;
		}
		// The comparison is null-safe: two null ids count as equal.
		if (mId != null ? !mId.equals(model.mId) : model.mId != null) {
			return false;
		}
		return mType != null ? mType.equals(model.mType) : model.mType == null;

	}

	@Override
	public int hashCode() {
		// Example: mId null, mType null, mScopeId 3 gives 31*(31*0+0)+3 = 3.
		int result = mId != null ? mId.hashCode() : 0;
		result = 31 * result + (mType != null ? mType.hashCode() : 0);
		result = 31 * result + mScopeId;
		return result;
	}

	// </editor-fold>

}
