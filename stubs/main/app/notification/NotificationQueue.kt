// Interim: app/notification/NotificationQueue.kt is not built yet. Until it is, the notification
// queue that the mute dialog and UnmuteDataSaver use is the entry object's services.Notifications
// (which keeps the unmute date). Delete this file when NotificationQueue is built.
package app.notification

typealias NotificationQueue = services.Notifications
