package com.zenvotec.unicampus.accordo;

/**
 * Teacher's Home Work tile (Dashboard, MODULE 6). HomeWork already shows the
 * home work of the class/section in settings ClassId/SectionId, which Dashboard
 * stores for a teacher from GetUserProfile, and builds the teacher's drawer.
 */
public class StaffHomework extends HomeWork {
}
