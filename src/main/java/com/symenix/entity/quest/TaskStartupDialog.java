package com.symenix.entity.quest;

import com.symenix.entity.BaseEntity;

/**
 * A dialog shown when a quest task starts. Nothing reads its content yet.
 */
public class TaskStartupDialog extends BaseEntity {
}
