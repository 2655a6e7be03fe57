/*
 * An entity type with no fields beyond those of BaseEntity.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

public class GearSetMapping extends BaseEntity {
}
