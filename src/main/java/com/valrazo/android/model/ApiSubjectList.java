package com.valrazo.android.model;

/**
 * Subjects of /api/subject/list.
 */
public class ApiSubjectList extends ApiListBase<ItemSubject> {
}
